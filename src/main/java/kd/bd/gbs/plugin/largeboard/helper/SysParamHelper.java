/*
 * Reads single values from the one tda_sysparam record, creating and saving a record filled with
 * defaults the first time none exists. getSysParamValue loads the record from cache, reads the
 * named field and converts it to the requested class through a JSON round trip. The three typed
 * getters call it with fixed field names.
 */
package kd.bd.gbs.plugin.largeboard.helper;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * @Description 系统参数工具类
 */
public class SysParamHelper {
	
	public static final String TDA_SYS_PARAM_KEY = "tda_sys_parameter";
	
	public static final String TDA_SYSPARAM = "tda_sysparam";
	
	
	@SuppressWarnings({ "deprecation", "unchecked" })
	public static <T> T getSysParamValue(String paramName, Class<T> clazz) {
		
		// Any row with an id matches, so this loads the record whatever its id is.
		QFilter qFilter = new QFilter("id", "!=", null); 
        DynamicObject sysParam  = BusinessDataServiceHelper.loadSingleFromCache(TDA_SYSPARAM, qFilter.toArray());
        
        /** 兼容初次打开界面未保存默认参数，取值失败的问题 */
        if (sysParam == null) {
        	// 初始化默认的参数
        	sysParam = initDefaultSysParam(TDA_SYSPARAM);
        	// 保存默认的参数
        	OperationServiceHelper.executeOperate("save", TDA_SYSPARAM, new DynamicObject[] {sysParam}, OperateOption.create());
        	// 重新获取
        	sysParam= BusinessDataServiceHelper.loadSingleFromCache(TDA_SYSPARAM, qFilter.toArray());
        }
        
        Object obj = sysParam.get(paramName);
        
        // Serializing the value and parsing it back converts it to clazz; for example, a stored
        // 1000000 becomes an Integer and a stored true becomes a Boolean.
        return JSON.parseObject(JSON.toJSONString(obj), clazz);
	}

	/**
	 * @Description 初始化默认的参数对应的动态对象
	 */
	private static DynamicObject initDefaultSysParam(String entityName) {
		// These are the values the getters return on a system where the record did not exist yet;
		// for example, getThresholdFlag yields 1000000 and getQueryCacheFlag yields true.
		DynamicObject initSysParam = BusinessDataServiceHelper.newDynamicObject(entityName);
		initSysParam.set("cachetime", 30);
		initSysParam.set("snaplevel", 2);
		initSysParam.set("orgbatchcount", 100);
		initSysParam.set("corethreadcount", 4);
		initSysParam.set("maxthreadcount", 8);
		initSysParam.set("isquerydatacache", true);
		initSysParam.set("cachemaxdatasize", 200000);
		initSysParam.set("querydatacachetime", 60);
		initSysParam.set("isopensettle", false);
		initSysParam.set("transdetailthreshold", 1000000);
		initSysParam.set("istdalogenable", false);
		initSysParam.set("isdetaillogenable", false);
		initSysParam.set("detailstoretype", "fileservice");
		return initSysParam;
	}
	
	/**
	 * 获取查询缓存开关
	 */
	public static Boolean getQueryCacheFlag() {
		return getSysParamValue("isquerydatacache", Boolean.class);
	}
	
	/**
	 * 获取isopensettle参数
	 */
	public static Boolean isOpenSettle() {
		return getSysParamValue("isopensettle", Boolean.class);
	}
	
	/**
	 * 获取生成明细的阈值
	 * @return 阈值
	 */
	public static Integer getThresholdFlag() {
		return getSysParamValue("transdetailthreshold", Integer.class);
	}
}
