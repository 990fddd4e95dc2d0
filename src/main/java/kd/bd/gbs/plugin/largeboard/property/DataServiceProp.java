/*
 * Holds the string keys for data-service settings: field names for the service type, service,
 * method, EPM scheme, IBA data service and business data-service name and id, plus the type values
 * plugin, bizcloud and bizapp. It has no state or methods.
 */
package kd.bd.gbs.plugin.largeboard.property;

public class DataServiceProp {

	/**
	 * 数据服务类型，bizapp:业务应用，plugin:自定义应用
	 */
	public static final String SERVICETYPE = "servicetype";
	/**
	 * 插件类型
	 */
	public static final String PLUGIN = "plugin";

	/**
	 * 业务云类型
	 */
	public static final String BIZCLOUD = "bizcloud";

	/**
	 * 业务应用类型
	 */
	public static final String BIZAPP = "bizapp";
	/**
	 * 数据服务名
	 */
	public static final String SERVICE = "service";
	/**
	 * 服务调用方法名
	 */
	public static final String METHOD = "method";

	//epm方案
	public static final String EPM_SCHEME = "epmdatamodel";

	//iba数据服务
	public static final String IBA_DATA_SERVICE = "ibadataservice";

    //业务数据服务名称
	public static final String BIZ_DATASERVICE = "bizdataservicename";
    //业务数据服务id
	public static final String BIZ_DATASERVICE_ID = "bizdataserviceid";
}
