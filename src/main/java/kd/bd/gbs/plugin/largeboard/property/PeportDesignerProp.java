/*
 * Gathers the string constants the report designer shares: parameter keys, event names exchanged
 * with the client, and the field names of board and diagram records. DesignLargeBoardSaveOp writes
 * the same field names as literals rather than through these constants, so a renamed field must be
 * changed in both places. It has no state or methods.
 */
package kd.bd.gbs.plugin.largeboard.property;

public class PeportDesignerProp {

    /**
     * param 参数
     */

    public final static String ORG = "org";
    /**
     * id and pkid name record identifiers passed as parameters; pkid is also the key the default
     * board JSON uses for its generated component id.
     */
    public final static String PARAMKEY_ID = "id";
    public final static String PK_ID = "pkid";


    /**
     * 客户端事件类型
     **/
    public final static String KEY_INIT = "init";
    public final static String KEY_SELECTCONFIG = "selectconfig";
    public final static String KEY_SELECTOPTION = "selectoption";
    public final static String KEY_SAVECONFIG = "saveconfig";

    public final static String KEY_SAVEOPTION = "saveoption";
    public final static String KEY_SAVE = "save";
    public final static String KEY_CHARTCLICK = "clickcharts";
    /**
     * Event names are matched as exact, case-sensitive strings, and several (itemList, deleteList,
     * pageConfig) are camelCase.
     */
    public final static String KEY_ITEMLIST = "itemList";
    public final static String KEY_DELELETLIST = "deleteList";
    public final static String KEY_PLUGINSET = "pluginSet";
    public final static String KEY_INVOKEKEY = "invokeKey";
    public final static String KEY_RADIO = "radio";
    public final static String KEY_REFRESH = "refresh";
    public final static String KEY_ENLARGE = "enlarge";
    public final static String KEY_SELECT ="select";
    public final static String KEY_REDIOCONFIG = "redioconfig";
    public final static String KEY_PAGECONFIG = "pageConfig";
    public final static String KEY_DATASET = "dataset";
    public final static String KEY_TABLE = "table";
    public final static String KEY_NEWTABLE = "newtable";
    public final static String KEY_DATAINDEX = "dataindex";
    public final static String KEY_ROWS = "rows";
    public final static String KEY_COLUMNS = "columns";
    public final static String KEY_DATASOURCE = "dataSource";
    public final static String KEY_TIPS = "tips";
    public final static String KEY_TEXT = "text";
    public final static String KEY_DATA = "data";
    public final static String KEY_TIPSCONTENT = "tipscontent";
    /**
     * Same text as the tenant id DesignLargeBoardSaveOp compares literally to set prefabricate;
     * that class does not read this constant, so changing it here alone changes nothing there.
     */
    public final static String KEY_TENANT = "tenant_devfi_dev";
    public final static String KEY_VERSIONDESC = "versiondesc";
    public final static String KEY_DATASOURCE_SYNC = "dataSourceSync";
    public final static String KEY_SELECTDATASERVICE = "selectDataservice";
    public final static String KEY_INVOKECUSTOMEVENT="invokeCustomEvent";
    public final static String KEY_ISMOBILE = "isMobile";
    /**
     * 服务端数据类型
     **/
    public final static String KEY_CONFIGTAG = "configtag";
    public final static String KEY_IDS = "ids";
    /**
     * billno links a board and its diagrams: copied diagrams are re-keyed by it and deletes select
     * diagrams by it.
     */
    public final static String KEY_BILLNO = "billno";
    public final static String KEY_NAME = "name";
    /**
     * configtext holds at most a 200-char prefix of the configuration JSON; configtext_tag beside
     * it holds the full text.
     */
    public final static String KEY_CONFIGTEXT = "configtext";
    public final static String KEY_CONFIGTEXT_TAG = "configtext_tag";
    public final static String KEY_OPTIONTEXT = "optiontext";
    public final static String KEY_OPTIONTEXT_TAG = "optiontext_tag";
    public final static String KEY_TYPE = "type";
    public final static String KEY_CHARTCTRL = "chartctrl";
    public final static String KEY_PLUGINNAME = "pluginname";
    public final static String KEY_DATASERVICE = "dataservice";
    /**
     * version values are dotted strings grown by appending ".1", e.g. "1" then "1.1".
     */
    public final static String KEY_VERSION = "version";
    public final static String KEY_VERSIONDESCRIBE = "versiondescribe";
    public final static String KEY_ISPUBLISH = "ispublish";
    public final static String KEY_BILLSTATUS = "billstatus";
    public final static String KEY_ENABLE = "enable";
    public final static String KEY_ISINITIAL = "isinitial";
    public final static String KEY_BIZTHEME = "biztheme";
    public final static String KEY_BIZMENU = "bizmenu";
    public final static String KEY_THEMECODE = "themecode";
    public final static String KEY_THEMENAME = "themename";
    public final static String KEY_DIAGRAMNUMBER = "diagramnumber";
    /**
     * The value titletag differs from the constant's name; match record fields by the value.
     */
    public final static String KEY_TITLE = "titletag";
    /**
     * high is the diagram height field as spelled in gbs_diagram's field list.
     */
    public final static String KEY_HIGH = "high";
    public final static String KEY_WIDTH = "width";
    public final static String KEY_XAXIS = "xaxis";
    public final static String KEY_YAXIS = "yaxis";
    public final static String KEY_CHARTID = "chartid";
    public final static String KEY_CATEGORY = "category";
    public final static String KEY_ZINDEX = "zindex";
    public final static String KEY_CHARTCONTROL = "chartcontrol";
    public final static String KEY_CHARTCONTROL_TAG = "chartcontrol_tag";
    public final static String KEY_ORIGINNAME = "originname";
    public final static String KEY_CHARTNAME = "chartname";

    public final static String KEY_LARGEBOARDNAME = "largeboardname";
    public final static String KEY_MODIFYTIME = "modifytime";
    public final static String KEY_CONTENT = "content";
    public final static String KEY_USERYINDEX = "useryindex";
    public final static String KEY_USERYINDEX1 = "useryindex1";
    public final static String KEY_USERXINDEX = "userxindex";
    public final static String KEY_DATAFILTER = "datafilter";
    public final static String KEY_DATAFILTER_TAG = "datafilter_tag";



    public final static String KEY_DEFAULTOPTION = "defaultoption";
    public final static String KEY_DEFAULTOPTION_TAG = "defaultoption_tag";

    public final static String KEY_SORTFIELD = "sortfield";
    public final static String KEY_SORTFIELD_TAG = "sortfield_tag";

    public final static String KEY_NUMBERFORMAT = "numberformat";
    public final static String KEY_NUMBERFORMAT_TAG = "numberformat_tag";

    public final static String KEY_USERSERIES = "userseries";
    public final static String KEY_CREATOR = "creator";
    public final static String KEY_LEGENDOTHER = "legendother";
    /**
     * tableColumns and mapData keep camelCase because the diagram field list spells them that way.
     */
    public final static String KEY_TABLECOLUMNS = "tableColumns";
    public final static String KEY_MAPDATA = "mapData";
    public final static String KEY_TENANTID = "tenantid";
    /**
     * parentversion stores the version a board or diagram was derived from.
     */
    public final static String KEY_PARENTVERSION = "parentversion";
    public final static String KEY_DIFFCONFIG = "diffconfig";
    public final static String KEY_DIFFCONFIG_TAG = "diffconfig_tag";
    /**
     * versionidentifier is 0 on a base board and 1 on versions derived from a parent.
     */
    public final static String KEY_VERSIONIDENTIFIER = "versionidentifier";
    /**
     * parentbillno names the board a new version is derived from; empty means a first save.
     */
    public final static String KEY_PARENTBILLNO = "parentbillno";
    /**
     * Set to 1 on save in the tenant KEY_TENANT, where the shipped boards are made; 0 in every other.
     */
    public final static String KEY_PREFABRICATE = "prefabricate";
    public final static String KEY_BINDCHART = "bindchart";
    public final static String KEY_ENLARGE_TIPS = "enlargetips";
    /**
     * parentId and pid are distinct keys; pid is the one in gbs_diagram's field list.
     */
    public final static String KEY_PARENTID = "parentId";
    public final static String KEY_PID = "pid";

/**dataservice.dataservicename*/
    public final static String KEY_DATASERVICENAME = "dataservicename";
    /**
     * dataserviceid pairs with dataservicename above; dataservice itself is a separate field in
     * gbs_diagram's field list.
     */
    public final static String KEY_DATASERVICEID = "dataserviceid";

}
