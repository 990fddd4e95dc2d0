/*
 * A plain mutable holder for one designer element's settings, built on fastjson JSONObject and
 * JSONArray values. It has no constructor logic, validation or defaults, so every field starts as
 * null and stays null until a setter runs or a public field is assigned. The first block of fields
 * is public and also has accessors. Both routes read and write the same storage, so a value set
 * one way is seen the other way. The rest are private and reachable only through their getter and
 * setter pairs.
 */
package kd.bd.gbs.plugin.largeboard.property;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Since nothing is checked on the way in, callers must treat every getter result as possibly null,
 * including the boxed Integer and Long ones.
 */
public class PeportDesignerVOProp {
    /**
     * These fields are public and have getters and setters too, so direct assignment and setter
     * calls are interchangeable and neither path adds any behaviour.
     */
    public String pluginname;
    public Integer ispublish;

    public String version;
    public String versiondesc;
    public String type;
    public String config;
    public String option;
    public String position;
    public String configtag;
    public String name;
    public String optionId;
    public String configId;

    /**
     * From here on, fields are private and are exposed only through the accessor pairs further
     * down.
     */
    private  Integer diagramnumber;
    private Integer isinitial;
    private  String biztheme;
    private  String themecode;
    private String themename;
    private  String configparentid;

    private String title;

    /**
     * h and w are Integer, while x and y are String, so code that combines the four values must
     * convert between the types itself.
     */
    private  Integer h;
    private  Integer w;
    private String x;
    private String y;

    private String  id;
    private String pkid;

    private String category;

    private  Integer zindex;
    /**
     * The JSON-typed fields hold whatever object the setter was given, so later edits to that
     * object by the caller show up through the getter.
     */
    private JSONObject content;

    private JSONObject chartcontrol;
    private String originname;
    private String  userxindex;
    private String  legendother;
    private String  useryindex;

    private String  useryindex1;
    private String largeboardname;

    /**
     * The field names datafilter and sortfield differ in case from their accessors, getDataFilter
     * and getSortField. Under JavaBeans naming, the derived property names are dataFilter and
     * sortField.
     */
    private JSONArray datafilter;
    private JSONArray  defaultOption;
    private JSONArray sortfield;

    private JSONArray  numberformat;

    private String userseries;

    /**
     * creator is the only Long in the class, so unboxing it while it is still null throws
     * NullPointerException.
     */
    private  Long creator;
    private String  tableColumns;
    private String  mapData;

    private String prefabricate;

    private String parentbillno;
    private String tenantid;
    private String pid;
    private String titletag;
    private String dataservice;

    private  String tips;

    /**
     * The JSONArray is kept by reference like the other JSON fields, so no copy isolates it from
     * its caller.
     */
    private JSONArray  redioconfig;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getDataservice() {
        return dataservice;
    }

    public void setDataservice(String dataservice) {
        this.dataservice = dataservice;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTitletag() {
        return titletag;
    }

    public void setTitletag(String titletag) {
        this.titletag = titletag;
    }

    public String getParentbillno() {
        return parentbillno;
    }

    public void setParentbillno(String parentbillno) {
        this.parentbillno = parentbillno;
    }

    public String getPrefabricate() {
        return prefabricate;
    }

    public void setPrefabricate(String prefabricate) {
        this.prefabricate = prefabricate;
    }

    public String getTenantid() {
        return tenantid;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }

    public String getMapData() {
        return mapData;
    }

    public void setMapData(String mapData) {
        this.mapData = mapData;
    }

    public String getTableColumns() {
        return tableColumns;
    }

    public void setTableColumns(String tableColumns) {
        this.tableColumns = tableColumns;
    }

    public String getLegendother() {
        return legendother;
    }

    public void setLegendother(String legendother) {
        this.legendother = legendother;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getUserseries() {
        return userseries;
    }

    public void setUserseries(String userseries) {
        this.userseries = userseries;
    }

    public String getLargeboardname() {
        return largeboardname;
    }

    public void setLargeboardname(String largeboardname) {
        this.largeboardname = largeboardname;
    }

    public String getUserxindex() {
        return userxindex;
    }

    public void setUserxindex(String userxindex) {
        this.userxindex = userxindex;
    }

    public String getUseryindex() {
        return useryindex;
    }

    public String getUseryindex1() {
        return useryindex1;
    }

    public void setUseryindex1(String useryindex1) {
        this.useryindex1 = useryindex1;
    }

    public void setUseryindex(String useryindex) {
        this.useryindex = useryindex;
    }

    public JSONArray getRedioconfig() {
        return redioconfig;
    }

    public void setRedioconfig(JSONArray redioconfig) {
        this.redioconfig = redioconfig;
    }

    public String getOriginname() {
        return originname;
    }

    public void setOriginname(String originname) {
        this.originname = originname;
    }

    /**
     * Returns the stored JSONObject itself rather than a copy, so changing the result changes this
     * holder's content.
     */
    public JSONObject getContent() {
        return content;
    }

    /**
     * A null argument is accepted and simply clears content, because nothing here checks the
     * value.
     */
    public void setContent(JSONObject content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getZindex() {
        return zindex;
    }

    public void setZindex(Integer zindex) {
        this.zindex = zindex;
    }

    /**
     * ispublish is a boxed Integer that stays null until it is set, so comparing it with a
     * primitive int unboxes it and can throw.
     */
    public Integer getIspublish() {
        return ispublish;
    }

    public void setIspublish(Integer ispublish) {
        this.ispublish = ispublish;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getConfigtag() {
        return configtag;
    }

    public void setConfigtag(String configtag) {
        this.configtag = configtag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public Integer getDiagramnumber() {
        return diagramnumber;
    }

    public void setDiagramnumber(Integer diagramnumber) {
        this.diagramnumber = diagramnumber;
    }

    public Integer getIsinitial() {
        return isinitial;
    }

    public void setIsinitial(Integer isinitial) {
        this.isinitial = isinitial;
    }

    public String getBiztheme() {
        return biztheme;
    }

    public void setBiztheme(String biztheme) {
        this.biztheme = biztheme;
    }

    public String getThemecode() {
        return themecode;
    }

    public void setThemecode(String themecode) {
        this.themecode = themecode;
    }

    public String getThemename() {
        return themename;
    }

    public void setThemename(String themename) {
        this.themename = themename;
    }

    public String getConfigparentid() {
        return configparentid;
    }

    public void setConfigparentid(String configparentid) {
        this.configparentid = configparentid;
    }

    public String getPluginname() {
        return pluginname;
    }

    public void setPluginname(String pluginname) {
        this.pluginname = pluginname;
    }

    public String getVersiondesc() {
        return versiondesc;
    }

    public void setVersiondesc(String versiondesc) {
        this.versiondesc = versiondesc;
    }

    /**
     * The single-letter accessors follow the getX/setX pattern, so bean tools see the properties
     * h, w, x and y.
     */
    public Integer getH() {
        return h;
    }

    public void setH(Integer h) {
        this.h = h;
    }

    public Integer getW() {
        return w;
    }

    public void setW(Integer w) {
        this.w = w;
    }

    /**
     * x and y come back as the String that was stored, and nothing here parses or checks them as
     * numbers.
     */
    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public JSONObject getChartcontrol() {
        return chartcontrol;
    }

    public void setChartcontrol(JSONObject chartcontrol) {
        this.chartcontrol = chartcontrol;
    }

    /**
     * The capitalised F makes the bean property dataFilter even though the field is spelled
     * datafilter.
     */
    public JSONArray getDataFilter() {
        return datafilter;
    }

    public void setDataFilter(JSONArray datafilter) {
        this.datafilter = datafilter;
    }

    public JSONArray getNumberformat() {
        return numberformat;
    }

    public void setNumberformat(JSONArray numberformat) {
        this.numberformat = numberformat;
    }

    /**
     * This pairs with setSortField, and the derived property name is sortField rather than the
     * field name sortfield.
     */
    public JSONArray getSortField() {
        return sortfield;
    }

    public void setSortField(JSONArray sortfield) {
        this.sortfield = sortfield;
    }

    /**
     * defaultOption is stored and returned as the same JSONArray reference, with no default value
     * supplied when it is unset.
     */
    public JSONArray getDefaultOption() {
        return defaultOption;
    }

    public void setDefaultOption(JSONArray defaultOption) {
        this.defaultOption = defaultOption;
    }
}
