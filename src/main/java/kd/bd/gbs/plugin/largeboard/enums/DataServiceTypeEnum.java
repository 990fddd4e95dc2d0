/*
 * Lists the kinds of data service a record can use. Each constant pairs a multilingual display
 * name with the lowercase code stored in the record, and the class builds a lookup from that code
 * back to the constant.
 */
package kd.bd.gbs.plugin.largeboard.enums;

import java.util.HashMap;
import java.util.Map;

public enum DataServiceTypeEnum {
    //插件
    PLUGIN(new MultiLangEnumBridge("插件", "DataServiceTypeEnum_0", "bd-gbs-plugin"), "plugin"),
    //微服务接口
    MSERVICE(new MultiLangEnumBridge("微服务接口", "DataServiceTypeEnum_1", "bd-gbs-plugin"), "mservice"),
    //轻建模
    QINGMODEL(new MultiLangEnumBridge("轻建模", "DataServiceTypeEnum_2", "bd-gbs-plugin"), "qingmodel"),
    //轻建模数据表模型
    QINGTABLE(new MultiLangEnumBridge("轻建模数据表模型", "DataServiceTypeEnum_3", "bd-gbs-plugin"), "qingtable"),
    //EPM数据管理
    EPMDATAMODEL(new MultiLangEnumBridge("EPM数据管理", "DataServiceTypeEnum_4", "bd-gbs-plugin"), "epmdatamodel"),
    //智能经营分析
    IBADATASERVICE(new MultiLangEnumBridge("智能经营分析", "DataServiceTypeEnum_5", "bd-gbs-plugin"), "ibadataservice");

    private MultiLangEnumBridge name;
    private String value;

    DataServiceTypeEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Filled once by the static block below, keyed by each constant's value. For example,
     * VALUE_MAP.get("qingtable") returns QINGTABLE, and an unknown code returns null.
     */
    public static final Map<String, DataServiceTypeEnum> VALUE_MAP = new HashMap();

    static {
        for (DataServiceTypeEnum type : values()) {
            VALUE_MAP.put(type.getValue(), type);
        }
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    public void setName(MultiLangEnumBridge name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Changes the code on the shared constant. VALUE_MAP keeps the key it received when the class
     * loaded.
     */
    public void setValue(String value) {
        this.value = value;
    }

}
