package kd.bd.gbs.plugin.largeboard.constants;

/**
 * 框架实体常量类
 */
public class EntityConst {

    /** 币别 */
    public static final String ENTITY_CURRENCY = "bd_currency";

    /** 看板设计 */
    public static final String ENTITY_GBS_REPORT_DESIGN = "gbs_report_design";

    /** 大屏原型展示 */
    public static final String ENTITY_GBS_RP_DESIGN_SHOW = "gbs_rp_design_show";

    /** 大屏 */
    public static final String ENTITY_GBS_LARGEBOARD = "gbs_largeboard";

    /** 数据服务 */
    public static final String ENTITY_GBS_DATASERVICE = "gbs_dataservice";

    /** 数据服务布局 */
    public static final String ENTITY_TDA_DATASERVICE = "tda_dataservice_layout";

    /** 报表 */
    public static final String ENTITY_GBS_DIAGRAM = "gbs_diagram";
}
