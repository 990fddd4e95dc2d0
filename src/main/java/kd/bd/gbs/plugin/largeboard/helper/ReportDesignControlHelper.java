/*
 * Converts a large-screen board between the designer's JSON and two stored entity types: the board
 * row (gbs_largeboard) and its diagram rows (gbs_diagram), which are linked by the board's billno.
 * On save, buildDesignConfigData builds the board object, and buildDesignOptionData builds one
 * diagram object per item; both call the normalisers buildJSONObjectForConfig and
 * buildJSONObjectForOption. saveAndEditDesignerData then splits the diagrams into updates, inserts
 * and deletes. On load, buildDesignAllData reads the published board and buildDesignForOption
 * queries its diagrams, with assembleDataConfig turning stored text back into the JSON shape the
 * designer sent. Each JSON-bearing value is stored twice: the full text in a *_tag column and its
 * first 200 characters, from subStringFromJson, in the plain column.
 */
package kd.bd.gbs.plugin.largeboard.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bd.gbs.plugin.largeboard.property.PeportDesignerVOProp;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Every member is static and no field holds state, so each call works only on the JSON, records
 * and filters passed in.
 */
public class ReportDesignControlHelper {

    /**
     * 从JSON中构建报表配置对象
     *
     * @param jsonData
     * @return
     */
    public static DynamicObject buildDesignConfigData(JSONObject jsonData){
        // When pageConfig carries a pkid, the helper copies creator and isinitial from the stored
        // published board. It sets configId only if the stored billno equals the incoming
        // configtag, so the id below is set only in that matching case.
        PeportDesignerVOProp designerVO = buildJSONObjectForConfig(jsonData);
        DynamicObject dynamicObjectNew = BusinessDataServiceHelper.newDynamicObject("gbs_largeboard");
        // Without a configId the new object has no id, and saveAndEditDesignerData then decides
        // between insert and update by looking up a stored board with the same billno.
        if (EmptyUtil.isNoEmpty(designerVO.getConfigId())) {
            dynamicObjectNew.set("id",designerVO.getConfigId());
        }
        dynamicObjectNew.set("billno",designerVO.getConfigtag());
        dynamicObjectNew.set("name",designerVO.getName());
        // The full pageConfig text goes to configtext_tag, which buildDesignAllData parses back.
        // The plain configtext column only receives the 200-character prefix.
        dynamicObjectNew.set("configtext_tag",designerVO.getContent().toJSONString());
        dynamicObjectNew.set("configtext",subStringFromJson(designerVO.getContent().toJSONString()));
        dynamicObjectNew.set("version",designerVO.getVersion());
        dynamicObjectNew.set("versiondescribe",designerVO.getVersiondesc());
        dynamicObjectNew.set("ispublish",designerVO.getIspublish());
        // The designer sends biztheme as display text, which is mapped back to the combo value by
        // matching the localized item name. Empty or unmatched text stores "".
        dynamicObjectNew.set("biztheme", getComboItemValue("gbs_largeboard","biztheme",designerVO.getBiztheme()));
        dynamicObjectNew.set("themecode",designerVO.getThemecode());
        dynamicObjectNew.set("themename",designerVO.getThemename());
        dynamicObjectNew.set("isinitial",designerVO.getIsinitial());
        dynamicObjectNew.set("creator",designerVO.getCreator());
        // These values do not come from the JSON. Because version is set again here, the board
        // object leaves this method with version 1 whatever the designer sent.
        dynamicObjectNew.set("billstatus","A");
        dynamicObjectNew.set("enable",1);
        dynamicObjectNew.set("version",1);
        return dynamicObjectNew;
    }

    /**
     * 从JSON中构建报表项数据
     *
     * @param jsonArray
     * @return
     */
    public static DynamicObjectCollection buildDesignOptionData(JSONArray jsonArray, DynamicObject dynamicObject) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        // Starts from the highest diagramnumber already stored for this board's billno, or 0 when
        // there is none.
        Integer diagramNumber = getMaxDiagramNumber(dynamicObject);
        // Gathers the pkid of every item that has one and loads those stored diagrams in a single
        // batch. createBuildOptionJSONObect can then update the loaded records instead of blank
        // ones.
        Set<Long> existsIDs = jsonArray.stream()
                .map(o -> JSONObject.parseObject(o.toString()))
                .filter(o -> o.get("pkid") != null && EmptyUtil.isNoEmpty(o.get("pkid")))
                .map(o -> Long.valueOf(o.get("pkid").toString()))
                .collect(Collectors.toSet());
        Map<Long, DynamicObject> existsDys = Arrays
                .stream(BusinessDataServiceHelper.load(existsIDs.toArray(new Long[0]), EntityMetadataCache.getDataEntityType("gbs_diagram")))
                .collect(Collectors.toMap(s -> s.getLong("id"), s -> s));
        for (Object object : jsonArray) {
            PeportDesignerVOProp designerVO = buildJSONObjectForOption(JSONObject.parseObject(object.toString()));
            // Only items without a number are numbered, counting up from the stored maximum with a
            // pre-increment. With a stored maximum of 7 and two unnumbered items, they receive 8
            // and 9, while numbered items keep their own values.
            if (EmptyUtil.isEmpty(designerVO.getDiagramnumber())) {
                designerVO.setDiagramnumber(++diagramNumber);
            }
            DynamicObject dynamicObjectNew = createBuildOptionJSONObect(dynamicObject, designerVO, existsDys);
            dynamicObjectCollection.add(dynamicObjectNew);
        }
        return dynamicObjectCollection;
    }

    /**
     * 拼装整张报表配置信息
     *
     * @param configtag       报表配置标识
     * @param invokeKey       报表返回调用唯一标识
     * @param isMobile        是否是移动端标识
     * @param paramMap        参数值
     * @return JSONObject     整张报表的所有详情配置项数据信息
     */
    public static JSONObject buildDesignAllData(String configtag, String invokeKey, boolean isMobile, Map<String, Object> paramMap) {
        JSONObject jsonData = new JSONObject();
        // The board must be published and enabled. The same array is later reused against
        // gbs_diagram, so the returned diagrams must also match billno, ispublish = 1 and enable =
        // "1".
        QFilter[] qFilters = new QFilter[]{new QFilter("billno", "in", configtag)
                , new QFilter("ispublish", "=", 1) , new QFilter("enable", "=", "1")};
        DynamicObject dynamicObjectConfig = QueryServiceHelper.queryOne("gbs_largeboard",
                "id,billno,name,configtext_tag,version,versiondescribe,ispublish,themename,"
                        + "themecode,biztheme,parentbillno", qFilters);
        // No published, enabled board for this tag yields null, not an empty object, so callers
        // must check for it.
        if (EmptyUtil.isEmpty(dynamicObjectConfig)) {
            return null;
        }
        // The stored configtext_tag JSON is the base. The keys below then overwrite it with
        // current column values, so a renamed board shows its new name even if the stored JSON
        // still holds the old one.
        JSONObject pageConfig = JSONObject.parseObject((String) dynamicObjectConfig.get("configtext_tag"));
        pageConfig.put("name",dynamicObjectConfig.get("name").toString());
        pageConfig.put("versiondesc",dynamicObjectConfig.get("versiondescribe").toString());
        // These are the reverse of the save-side conversion: stored combo values are turned into
        // display text. themename is derived from the themecode combo rather than from the stored
        // themename column.
        pageConfig.put("biztheme",getComboItemText("gbs_largeboard","biztheme",dynamicObjectConfig.getString("biztheme")));
        pageConfig.put("themename",getComboItemText("gbs_largeboard","themecode",dynamicObjectConfig.getString("themecode")));
        pageConfig.put("configtag",dynamicObjectConfig.get("billno").toString());
        pageConfig.put("parentbillno",dynamicObjectConfig.get("parentbillno").toString());
        // isMobile is only echoed into pageConfig; nothing in this method branches on it.
        pageConfig.put("isMobile",isMobile);
        pageConfig.put("pkid",dynamicObjectConfig.get("id").toString());
        jsonData.put("pageConfig",pageConfig);
        qFilters = rebuildCashQFilter(paramMap, qFilters);
        // userConfigFlag is true here, so the user axis and series fields and the pluginSet
        // grouping are included in the result.
        return buildDesignForOption(jsonData, qFilters, invokeKey, true);
    }

    /**
     * 重构qfilter
     * @param paramMap
     * @param qFilters
     * @return
     */
    private static QFilter[] rebuildCashQFilter(Map<String, Object> paramMap, QFilter[] qFilters) {
        // notInIds is a comma-separated list of diagram ids to leave out. For example, "101,102"
        // becomes the set {101, 102} and a filter id not in that set. Each entry goes through
        // Long.parseLong, so a blank entry or a space as in "101, 102" throws
        // NumberFormatException, and a non-String value fails the cast.
        String notInIds = (String) paramMap.get("notInIds");
        if(EmptyUtil.isNoEmpty(notInIds)){
            Set<Long> set = Arrays.stream(notInIds.split(",")).map(Long::parseLong).collect(Collectors.toSet());
            QFilter notInIdsQfilter = new QFilter("id", "not in", set);
            // ArrayUtils.add yields a new array, which is why the result is reassigned and
            // returned instead of relying on the argument.
            qFilters = ArrayUtils.add(qFilters , notInIdsQfilter);
        }
        return qFilters;
    }


    /**
     * 根据comboField字段获取枚举数据
     * @param comboField
     * @param value
     * @return
     */
    public static String getComboItemText(String entityNumber,String comboField, String value){
        // Empty input short-circuits to "" without loading metadata. Otherwise the field's combo
        // items are searched for a stored value equal to the input, and the first match's
        // localized name is returned, or "" when none matches. The cast fails if the field is not
        // a combo property.
        if(EmptyUtil.isEmpty(value)){
            return "";
        }
        MainEntityType dt = MetadataServiceHelper.getDataEntityType(entityNumber);
        List<ValueMapItem> comboItems = ((ComboProp)dt.getProperty(comboField)).getComboItems();
        return comboItems.stream().filter(item -> value.equals(item.getValue())).map(e -> {
            return e.getName().getLocaleValue();
        }).findFirst().orElse("");
    }

    /**
     *
     * 根据枚举名称获取枚举值
     * @return
     */
    public static String getComboItemValue(String entityNumber,String comboField, String text){
        // This is the reverse of getComboItemText: it matches on the localized name from
        // getLocaleValue, so the text must be in the language that call returns. The first
        // matching item's value is returned, or "" when nothing matches or the input is empty.
        if(EmptyUtil.isEmpty(text)){
            return "";
        }
        MainEntityType dt = MetadataServiceHelper.getDataEntityType(entityNumber);
        List<ValueMapItem> comboItems = ((ComboProp)dt.getProperty(comboField)).getComboItems();
        return comboItems.stream().filter(item -> text.equals(item.getName().getLocaleValue())).map(ValueMapItem::getValue).findFirst().orElse("");
    }

    /**
     * Turns the data-service grouping into an array. For example, {"5": {"10","11"}} becomes
     * [{"pluginname":"5","ids":["10","11"]}], and an empty map gives an empty array.
     */
    private static JSONArray getMapChangeJson(Map<String,Set<String>> map){
        JSONArray jsonList = new JSONArray();
        if(EmptyUtil.isNoEmpty(map)){
            for (Map.Entry<String,Set<String>> entry: map.entrySet()){
                JSONObject jsonObject = new JSONObject();
                String key = entry.getKey();
                jsonObject.put("pluginname",key);
                jsonObject.put("ids",(JSONArray) JSON.toJSON(entry.getValue()));
                jsonList.add(jsonObject);
            }
        }
        return jsonList;
    }

    /**
     * 拼装报表项数据
     * @param jsonData
     * @param qFilters
     * @param invokeKey
     * @param userConfigFlag
     * @return
     */
    public static JSONObject buildDesignForOption(JSONObject jsonData, QFilter[] qFilters, String invokeKey, Boolean userConfigFlag) {
        JSONArray jsonOptionArray = new JSONArray();
        // The localized hint is loaded once per call and attached only to items whose type is
        // "enlarge".
        String enlargeTips = ResManager.loadKDString("可点击此图标对图形进行放大查看，也可在图形上操作“双击”进行放大和关闭放大。", "ReportDesignControlHelper_1", "bd-gbs-plugin");
        // assembleDataConfig fills this map with data-service id to the set of diagram ids using
        // it, and it is emitted as pluginSet.
        Map<String,Set<String>> stringSetMap = new HashMap<>();
        // dataservice.name is aliased as dataservicename, so both the reference id and its name
        // come back in each row.
        DynamicObjectCollection dynamicOptionCollection = QueryServiceHelper.query("gbs_diagram",
                "id, billno, name, configtext_tag, type, dataservice, dataservice.name dataservicename,"
                        + " version, versiondescribe, ispublish, titletag, high, width, xaxis, yaxis, chartid, category, zindex,"
                        + " originname, largeboardname, chartcontrol_tag, modifytime, userxindex, useryindex, useryindex1,datafilter,"
                        + "datafilter_tag,sortfield,sortfield_tag,userseries,legendother,numberformat,numberformat_tag,tableColumns,"
                        + "defaultoption,defaultoption_tag,mapData, tenantid, parentversion, diffconfig, versionidentifier, pid, tips",
                qFilters);
        // When no diagram matches, jsonData comes back as passed in, without invokeKey, itemList
        // or pluginSet.
        if (EmptyUtil.isNoEmpty(dynamicOptionCollection)) {
            for (DynamicObject dynamicObject : dynamicOptionCollection) {
                JSONObject jsonOption = new JSONObject();
                // Stored column names are renamed to the designer's keys: high, width, xaxis,
                // yaxis and modifytime become h, w, x, y and t. pkid is the database id, while id
                // is the designer's chartid, and buildJSONObjectForOption maps these back on save.
                jsonOption.put("pkid",dynamicObject.get("id").toString());
                jsonOption.put("title",dynamicObject.get("titletag"));
                jsonOption.put("type",dynamicObject.get("type"));
                jsonOption.put("h",dynamicObject.get("high"));
                jsonOption.put("w",dynamicObject.get("width"));
                jsonOption.put("x",dynamicObject.get("xaxis"));
                jsonOption.put("y",dynamicObject.get("yaxis"));
                jsonOption.put("t",dynamicObject.get("modifytime"));
                jsonOption.put("category",dynamicObject.get("category"));
                jsonOption.put("id",dynamicObject.get("chartid"));
                jsonOption.put("zindex",dynamicObject.get("zindex"));
                jsonOption.put("originname",dynamicObject.get("originname"));
                jsonOption.put("chartname",dynamicObject.get("name"));
                jsonOption.put("name",dynamicObject.get("name"));
                jsonOption.put("mapData",dynamicObject.get("mapData"));
                jsonOption.put("parentId",dynamicObject.get("pid"));
                jsonOption.put("dataservicename",dynamicObject.get("dataservicename"));
                jsonOption.put("dataserviceid",dynamicObject.get("dataservice").toString());
                if("enlarge".equals(dynamicObject.get("type"))){
                    jsonOption.put("enlargetips",enlargeTips);
                }
                assembleDataConfig(jsonOption, dynamicObject, stringSetMap,userConfigFlag);
                jsonOptionArray.add(jsonOption);
            }
            // pluginSet is only added for callers that asked for user configuration, matching the
            // user-axis fields gated the same way in assembleDataConfig.
            if(userConfigFlag){
                jsonData.put("pluginSet",getMapChangeJson(stringSetMap));
            }
            // A random UUID is appended per call. For example, invokeKey "board1" becomes
            // "board1/" followed by a new UUID, so two responses never share a key.
            jsonData.put("invokeKey",invokeKey + "/" +UUID.randomUUID());
            jsonData.put("itemList",jsonOptionArray);
        }

        return jsonData;
    }

    /**
     * 组装文本数据
     *
     * @param jsonObject
     * @return
     */
    public static PeportDesignerVOProp buildJSONObjectForConfig(JSONObject jsonObject) {
        // pageConfig is serialised to text and bound to PeportDesignerVOProp by fastjson, which
        // matches JSON keys to its property names.
        PeportDesignerVOProp peportDesignerVOProp = JSON.parseObject(String.valueOf(jsonObject.get("pageConfig")), PeportDesignerVOProp.class);
        if(EmptyUtil.isNoEmpty(peportDesignerVOProp.getPkid())){
            /* 查询已发布的配置，比对编码是否与前端传入一致*/
            QFilter[] qFilters = new QFilter[]{new QFilter("id", "=", Long.parseLong(peportDesignerVOProp.getPkid())), new QFilter("ispublish", "=", 1) ,new QFilter("enable", "=", "1")};
            DynamicObject dynamicObjectConfig = QueryServiceHelper.queryOne("gbs_largeboard",
                    "id, billno, creator.id creator, isinitial, tenantid, parentversion, diffconfig, versionidentifier", qFilters);
            // With a pkid, creator and isinitial always come from the stored row, so values for
            // them in the incoming JSON are replaced.
            peportDesignerVOProp.setCreator((Long) dynamicObjectConfig.get("creator"));
            peportDesignerVOProp.setIsinitial( (Integer) dynamicObjectConfig.get("isinitial"));
            // Only when the stored code equals the incoming configtag is the pkid promoted to
            // configId. Otherwise configId is left as fastjson bound it.
            if(dynamicObjectConfig.get("billno").equals(peportDesignerVOProp.getConfigtag())){
                peportDesignerVOProp.setConfigId(peportDesignerVOProp.getPkid());
            }
        }
        // content holds the whole pageConfig object, which buildDesignConfigData serialises into
        // configtext_tag. The cast requires pageConfig to be a JSON object, not a string.
        peportDesignerVOProp.setContent((JSONObject) jsonObject.get("pageConfig"));
        return peportDesignerVOProp;
    }

    /**
     * 组装选项数据
     *
     * @param jsonObject
     * @return
     */
    public static PeportDesignerVOProp buildJSONObjectForOption(JSONObject jsonObject) {
        // The incoming item is changed in place so that its keys match the property names of
        // PeportDesignerVOProp before binding; the object reused below wraps content for several
        // types.
        JSONObject object = new JSONObject();
        // For every type except refresh and enlarge, the keys inside chartcontrol are copied onto
        // the item's top level, overwriting any same-named key already there.
        if (EmptyUtil.isNoEmpty(jsonObject.get("chartcontrol")) && !jsonObject.get("type").toString().equals("refresh") && !jsonObject.get("type").toString().equals("enlarge")) {
            //若为选项，重新组合数据结构管理图形选项配置
            JSONObject chartControl = (JSONObject) jsonObject.get("chartcontrol");
            jsonObject.putAll(chartControl);
        }
        // A radio item's content array is wrapped as {"redioconfig": [...]}, so content binds as
        // an object. Its keys are also joined into titletag, which setJsonTitleForKey splits again
        // on load.
        if (EmptyUtil.isNoEmpty(jsonObject.get("type")) && jsonObject.get("type").toString().equals("radio")) {
            JSONArray contentArray = (JSONArray) jsonObject.get("content");
            object.put("redioconfig", contentArray);
            jsonObject.put("content", object);
            setJsonKeyForTitle(contentArray,jsonObject);
        }
        // The tips text is wrapped as {"tipscontent": ...}. createBuildOptionJSONObect later
        // copies it into the tips column, and assembleDataConfig returns that column as content.
        if (EmptyUtil.isNoEmpty(jsonObject.get("type")) && jsonObject.get("type").toString().equals("tips")) {
            String tipsContent = (String) jsonObject.get("content");
            object.put("tipscontent", tipsContent);
            jsonObject.put("content", object);
        }
        // The text widget's content.data is stored as titletag. On load, assembleDataConfig writes
        // titletag back into content.data.
        if (EmptyUtil.isNoEmpty(jsonObject.get("type")) && jsonObject.get("type").toString().equals("text")) {
            JSONObject objectText = (JSONObject) jsonObject.get("content");
            String text = (String) objectText.get("data");
            jsonObject.put("titletag",text);
        }
        // For select items, chartctrl and the content keys are merged into one object. On load,
        // assembleDataConfig reads chartctrl back out of the stored configtext_tag.
        if(EmptyUtil.isNoEmpty(jsonObject.get("chartctrl")) && jsonObject.get("type").toString().equals("select") ){
            object.put("chartctrl",jsonObject.get("chartctrl").toString());
            object.putAll((JSONObject) jsonObject.get("content"));
            jsonObject.put("content",object);
        }
        // User axis, series, legend and table-column arrays become JSON strings because they are
        // stored as text columns as they are. datafilter, defaultoption, sortfield and
        // numberformat stay arrays, since createBuildOptionJSONObect serialises them into a
        // plain/_tag pair.
        if (EmptyUtil.isNoEmpty(jsonObject.get("userxindex"))) {
            JSONArray userXArray = (JSONArray) jsonObject.get("userxindex");
            jsonObject.put("userxindex",userXArray.toJSONString());
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("useryindex"))) {
            JSONArray userYArray = (JSONArray) jsonObject.get("useryindex");
            jsonObject.put("useryindex",userYArray.toJSONString());
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("useryindex1"))) {
            JSONArray userYArray1 = (JSONArray) jsonObject.get("useryindex1");
            jsonObject.put("useryindex1",userYArray1.toJSONString());
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("userseries"))) {
            JSONArray userSeries = (JSONArray) jsonObject.get("userseries");
            jsonObject.put("userseries",userSeries.toJSONString());
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("datafilter"))) {
            JSONArray dataFilter = (JSONArray) jsonObject.get("datafilter");
            jsonObject.put("datafilter",dataFilter);
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("defaultoption"))) {
            JSONArray defaultOption = (JSONArray) jsonObject.get("defaultoption");
            jsonObject.put("defaultoption",defaultOption);
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("sortfield"))) {
            JSONArray sortField = (JSONArray)  jsonObject.get("sortfield");
            jsonObject.put("sortfield",sortField);
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("legendother"))) {
            JSONArray legendOtherArray = (JSONArray)  jsonObject.get("legendother");
            jsonObject.put("legendother",legendOtherArray.toJSONString());
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("tableColumns"))) {
            JSONArray tableArray = (JSONArray)  jsonObject.get("tableColumns");
            jsonObject.put("tableColumns",tableArray.toJSONString());
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("numberformat"))) {
            JSONArray numberFormat = (JSONArray)  jsonObject.get("numberformat");
            jsonObject.put("numberformat",numberFormat);
        }
        // The designer's parentId and dataserviceid are renamed to the stored names pid and
        // dataservice, the reverse of the renaming in buildDesignForOption.
        if(EmptyUtil.isNoEmpty(jsonObject.get("parentId"))){
            jsonObject.put("pid",jsonObject.get("parentId").toString());
        }
        if(EmptyUtil.isNoEmpty(jsonObject.get("dataserviceid"))){
            jsonObject.put("dataservice",jsonObject.get("dataserviceid").toString());
        }
        PeportDesignerVOProp peportDesignerVO = JSON.parseObject(String.valueOf(jsonObject), PeportDesignerVOProp.class);
        // pkid becomes optionId, which createBuildOptionJSONObect uses to choose the preloaded
        // stored record to update.
        if (EmptyUtil.isNoEmpty(jsonObject.get("pkid"))) {
            peportDesignerVO.setOptionId(jsonObject.get("pkid").toString());
        }
        return peportDesignerVO;
    }

    /**
     * 保存文本数据 和 图表数据
     *
     * @param dynamicConfigObject
     * @param dynamicObjectOption
     */
    public static void saveAndEditDesignerData(DynamicObject dynamicConfigObject, DynamicObjectCollection dynamicObjectOption, JSONArray jsonDelArray) {
        // Deleted chartids are resolved to ids only within this board's billno, so a chart with
        // the same chartid on another board is left alone.
        Set<Long> deleteIds = new HashSet<>(2);
        if (EmptyUtil.isNoEmpty(jsonDelArray)) {
            List<String> chartIdList = jsonDelArray.toJavaList(String.class);
            DynamicObjectCollection existsOptions = QueryServiceHelper.query("gbs_diagram", "id",
                    new QFilter[]{new QFilter("chartid", "in", chartIdList),new QFilter("billno", "=", dynamicConfigObject.get("billno"))});
            deleteIds = existsOptions.stream().map(o -> o.getLong("id")).collect(Collectors.toSet());
        }
        String billno = EmptyUtil.isNoEmpty(dynamicConfigObject.get("billno")) ? dynamicConfigObject.get("billno").toString() : null;
        DynamicObject existingBoard = new DynamicObject();
        if (EmptyUtil.isNoEmpty(billno)) {
            existingBoard = QueryServiceHelper.queryOne("gbs_largeboard", "billno,versionidentifier,parentbillno,tenantid",new QFilter[]{new QFilter("billno", "=",billno)});
        }
        // existsChartIds first holds every incoming chartid, then is narrowed to those already
        // stored under this billno. For example, incoming {c1, c2, c3} with only c1 stored leaves
        // {c1}.
        Set<String> existsChartIds = dynamicObjectOption.stream().filter(s -> EmptyUtil.isNoEmpty(s.get("chartid"))).map(o -> o.getString("chartid")).collect(Collectors.toSet());
        if (EmptyUtil.isNoEmpty(existsChartIds)) {
            DynamicObjectCollection existsChartIdOptions = QueryServiceHelper.query("gbs_diagram", "chartid",
                    new QFilter[]{new QFilter("chartid", "in", existsChartIds),new QFilter("billno", "=", dynamicConfigObject.get("billno").toString())});
            existsChartIds = existsChartIdOptions.stream().map(o -> o.getString("chartid")).collect(Collectors.toSet());
        }
        DynamicObjectCollection dynamicSaveOptions = new DynamicObjectCollection();
        DynamicObjectCollection dynamicEditOptions = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : dynamicObjectOption) {
            // A row counts as an edit when it already has an id or when its chartid is already
            // stored under this billno (it then takes the stored id); every other row gets a fresh
            // global id and is saved as new.
            if (EmptyUtil.isNoEmpty(dynamicObject.get("id")) || (EmptyUtil.isNoEmpty(existsChartIds) && existsChartIds.contains(dynamicObject.get("chartid")))) {
                // A row matched only by chartid takes the stored id, found with one query per row,
                // so that it updates the existing record instead of duplicating it.
                if (EmptyUtil.isEmpty(dynamicObject.get("id"))) {
                    dynamicObject.set("id", QueryServiceHelper.queryOne("gbs_diagram", "id", new QFilter[]{new QFilter("chartid", "=", dynamicObject.get("chartid")), new QFilter("billno", "=", billno)}).get("id"));
                }
                dynamicEditOptions.add(dynamicObject);
                continue;
            }
            dynamicObject.set("id", DBServiceHelper.genGlobalLongId());
            // New diagrams take versionidentifier, parentbillno and tenantid from the stored board
            // row with the same billno, when there is one (a board saved for the first time has none).
            if (EmptyUtil.isNoEmpty(existingBoard)) {
                dynamicObject.set("versionidentifier", existingBoard.get("versionidentifier"));
                dynamicObject.set("parentbillno", existingBoard.get("parentbillno"));
                dynamicObject.set("tenantid", existingBoard.get("tenantid"));
            }
            dynamicSaveOptions.add(dynamicObject);
        }
        // The board is updated when it already has an id or a stored row with its billno exists.
        // Otherwise it is inserted with a new global id, the current user as creator, isinitial 1
        // and the current tenant.
        if (EmptyUtil.isNoEmpty(dynamicConfigObject.get("id")) || EmptyUtil.isNoEmpty(existingBoard)) {
            SaveServiceHelper.update(new DynamicObject[]{dynamicConfigObject});
        } else {
            dynamicConfigObject.set("id", DBServiceHelper.genGlobalLongId());
            dynamicConfigObject.set("creator", RequestContext.get().getCurrUserId());
            dynamicConfigObject.set("isinitial", 1);
            dynamicConfigObject.set("tenantid", RequestContext.get().getTenantId());
            SaveServiceHelper.save(new DynamicObject[]{dynamicConfigObject});
        }
        // Edited diagrams go through saveCheckSecondaryDevForOption and new ones are saved
        // directly. Deletion runs last, so a chartid listed both for deletion and among the saved
        // items ends up deleted.
        if (EmptyUtil.isNoEmpty(dynamicEditOptions)) {
            saveCheckSecondaryDevForOption(dynamicEditOptions);
        }
        if (EmptyUtil.isNoEmpty(dynamicSaveOptions)) {
            SaveServiceHelper.save(dynamicSaveOptions.toArray(new DynamicObject[0]));
        }
        if (EmptyUtil.isNoEmpty(deleteIds)) {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("gbs_diagram"), deleteIds.toArray(new Long[0]));
        }
    }

    /**
     * For the edited diagrams, ReportSecondaryDevelopControlHelper first returns a collection.
     * When it is non-empty, saveSecondaryDevDiff is given both collections before the update, and
     * the update runs in either case.
     */
    private static void saveCheckSecondaryDevForOption(DynamicObjectCollection dynamicEditOptions) {
        DynamicObjectCollection dynamicObjectRawCollection = ReportSecondaryDevelopControlHelper.checkExistSecondaryDevDataForOption(dynamicEditOptions);
        if (EmptyUtil.isNoEmpty(dynamicObjectRawCollection)) {
            ReportSecondaryDevelopControlHelper.saveSecondaryDevDiff(dynamicEditOptions, dynamicObjectRawCollection);
        }
        SaveServiceHelper.update(dynamicEditOptions.toArray(new DynamicObject[0]));
    }

    /**
     * 创建报表项DynamicObject对象
     * @param dynamicObject
     * @param designerVO
     * @param existsDys
     * @return
     */
    public static DynamicObject createBuildOptionJSONObect(DynamicObject dynamicObject, PeportDesignerVOProp designerVO, Map<Long, DynamicObject> existsDys) {
        // With an optionId and a non-empty preload map, the preloaded stored record is edited, so
        // columns not set below keep their stored values. With an empty map, the fresh object only
        // receives the id.
        DynamicObject dynamicObjectNew = BusinessDataServiceHelper.newDynamicObject("gbs_diagram");
        if (EmptyUtil.isNoEmpty(designerVO.getOptionId())) {
            if (EmptyUtil.isNoEmpty(existsDys)) {
                dynamicObjectNew = existsDys.get(Long.valueOf(designerVO.getOptionId()));
            } else {
                dynamicObjectNew.set("id", designerVO.getOptionId());
            }
        }
        // chartcontrol and content keep their previous values when absent, because they are only
        // written when non-empty. A non-empty content also copies title.tips into the tips column.
        if (EmptyUtil.isNoEmpty(designerVO.getChartcontrol()) && !designerVO.getChartcontrol().isEmpty()) {
            dynamicObjectNew.set("chartcontrol", subStringFromJson(designerVO.getChartcontrol().toJSONString()));
            dynamicObjectNew.set("chartcontrol_tag", designerVO.getChartcontrol().toJSONString());
        }
        if (EmptyUtil.isNoEmpty(designerVO.getContent()) && !designerVO.getContent().isEmpty()) {
            dynamicObjectNew.set("configtext", subStringFromJson(designerVO.getContent().toJSONString()));
            dynamicObjectNew.set("configtext_tag", designerVO.getContent().toJSONString());
            JSONObject jsonObjectContent = designerVO.getContent();
            JSONObject titleObject = (JSONObject) jsonObjectContent.get("title");
            if (EmptyUtil.isNoEmpty(titleObject) && EmptyUtil.isNoEmpty(titleObject.get("tips"))) {
                dynamicObjectNew.set("tips", titleObject.get("tips"));
            }
        }
        // For tips items, the tips column comes from tipscontent, which buildJSONObjectForOption
        // wraps, replacing any title tips set just above.
        if ("tips".equals(designerVO.getType())) {
            JSONObject jsonObjectContent = designerVO.getContent();
            dynamicObjectNew.set("tips", jsonObjectContent.get("tipscontent").toString());
        }
        // Unlike chartcontrol and content, datafilter, defaultoption, sortfield and numberformat
        // are cleared to "" when absent. Removing a filter in the designer therefore also clears
        // it on a stored record.
        if (EmptyUtil.isNoEmpty(designerVO.getDataFilter()) && !designerVO.getDataFilter().isEmpty()) {
            dynamicObjectNew.set("datafilter", subStringFromJson(designerVO.getDataFilter().toJSONString()));
            dynamicObjectNew.set("datafilter_tag", designerVO.getDataFilter().toJSONString());
        } else {
            dynamicObjectNew.set("datafilter", "");
            dynamicObjectNew.set("datafilter_tag", "");
        }
        if (EmptyUtil.isNoEmpty(designerVO.getDefaultOption()) && !designerVO.getDefaultOption().isEmpty()) {
            dynamicObjectNew.set("defaultoption", subStringFromJson(designerVO.getDefaultOption().toJSONString()));
            dynamicObjectNew.set("defaultoption_tag", designerVO.getDefaultOption().toJSONString());
        } else {
            dynamicObjectNew.set("defaultoption", "");
            dynamicObjectNew.set("defaultoption_tag", "");
        }
        if (EmptyUtil.isNoEmpty(designerVO.getSortField()) && !designerVO.getSortField().isEmpty()) {
            dynamicObjectNew.set("sortfield", subStringFromJson(designerVO.getSortField().toJSONString()));
            dynamicObjectNew.set("sortfield_tag", designerVO.getSortField().toJSONString());
        } else {
            dynamicObjectNew.set("sortfield", "");
            dynamicObjectNew.set("sortfield_tag", "");
        }
        if (EmptyUtil.isNoEmpty(designerVO.getNumberformat()) && !designerVO.getNumberformat().isEmpty()) {
            dynamicObjectNew.set("numberformat", subStringFromJson(designerVO.getNumberformat().toJSONString()));
            dynamicObjectNew.set("numberformat_tag", designerVO.getNumberformat().toJSONString());
        } else {
            dynamicObjectNew.set("numberformat", "");
            dynamicObjectNew.set("numberformat_tag", "");
        }
        // The diagram is linked to its board through billno and carries the board name. The board
        // object must therefore already have billno and name set before this call.
        dynamicObjectNew.set("billno", dynamicObject.get("billno"));
        dynamicObjectNew.set("name", new LocaleString(designerVO.getName()));
        dynamicObjectNew.set("type", designerVO.getType());
        dynamicObjectNew.set("pluginname", designerVO.getPluginname());
        dynamicObjectNew.set("version", designerVO.getVersion());
        dynamicObjectNew.set("versiondescribe", designerVO.getVersiondesc());
        dynamicObjectNew.set("ispublish", designerVO.getIspublish());
        dynamicObjectNew.set("diagramnumber", designerVO.getDiagramnumber());
        dynamicObjectNew.set("isinitial", designerVO.getIsinitial());
        dynamicObjectNew.set("high", designerVO.getH());
        dynamicObjectNew.set("width", designerVO.getW());
        dynamicObjectNew.set("xaxis", designerVO.getX());
        dynamicObjectNew.set("yaxis", designerVO.getY());
        dynamicObjectNew.set("titletag", designerVO.getTitle());
        dynamicObjectNew.set("category", designerVO.getCategory());
        dynamicObjectNew.set("zindex", designerVO.getZindex());
        dynamicObjectNew.set("chartid", designerVO.getId());
        dynamicObjectNew.set("originname", new LocaleString(designerVO.getOriginname()));
        dynamicObjectNew.set("largeboardname", dynamicObject.get("name"));
        dynamicObjectNew.set("userxindex", designerVO.getUserxindex());
        dynamicObjectNew.set("legendother", designerVO.getLegendother());
        dynamicObjectNew.set("tableColumns", designerVO.getTableColumns());
        dynamicObjectNew.set("mapData", designerVO.getMapData());
        dynamicObjectNew.set("useryindex", designerVO.getUseryindex());
        dynamicObjectNew.set("useryindex1", designerVO.getUseryindex1());
        dynamicObjectNew.set("userseries", designerVO.getUserseries());
        dynamicObjectNew.set("pid", designerVO.getPid());
        dynamicObjectNew.set("dataservice", designerVO.getDataservice());
        // Diagrams are always stored enabled and published; the ispublish set from the designer
        // value above is overwritten with 1.
        dynamicObjectNew.set("billstatus","A");
        dynamicObjectNew.set("enable",1);
        dynamicObjectNew.set("ispublish",1);
        // For text and radio items, titletag is replaced by the value buildJSONObjectForOption
        // derived: the text's data or the comma-joined radio keys. Other types keep the designer
        // title.
        if ("text".equals(designerVO.getType()) || "radio".equals(designerVO.getType())) {
            dynamicObjectNew.set("titletag", designerVO.getTitletag());
        }
        return dynamicObjectNew;
    }

    /**
     * 编辑文本数据
     *
     * @param jsonObject
     */
    public static DynamicObject editDesignConfigData(JSONObject jsonObject) {
        // The id in the JSON must already be a Long for this cast. Only enabled boards match, and
        // when none is found the method returns the empty result unchanged.
        QFilter[] qFilters =new QFilter[]{new QFilter("id", "in", (Long) jsonObject.get("id")),new QFilter("enable", "=","1")};
        DynamicObject dynamicConfigObject = BusinessDataServiceHelper.loadSingle("gbs_largeboard","id, billno, name, configtext_tag, version, versiondescribe, ispublish", qFilters);
        if (EmptyUtil.isNoEmpty(dynamicConfigObject)) {
            // The whole request goes through the item normaliser. From the bound values, only
            // config, name, configtag, version, theme and flag values are copied onto the loaded
            // board.
            PeportDesignerVOProp designerVO = buildJSONObjectForOption(jsonObject);
            dynamicConfigObject.set("configtext_tag", designerVO.getConfig());
            dynamicConfigObject.set("configtext", subStringFromJson(designerVO.getConfig()));
            dynamicConfigObject.set("name", designerVO.getName());
            dynamicConfigObject.set("billno", designerVO.getConfigtag());
            dynamicConfigObject.set("version", designerVO.getVersion());
            dynamicConfigObject.set("versiondescribe", designerVO.getVersiondesc());
            dynamicConfigObject.set("biztheme", getComboItemValue("gbs_largeboard","biztheme",designerVO.getBiztheme()));
            dynamicConfigObject.set("themecode",designerVO.getThemecode());
            dynamicConfigObject.set("themename",designerVO.getThemename());
            dynamicConfigObject.set("isinitial",designerVO.getIsinitial());
            dynamicConfigObject.set("ispublish",designerVO.getIspublish());
        }
        return dynamicConfigObject;
    }

    /**
     * 编辑图表数据
     *
     * @param dynamicObject
     * @param designerVO
     */
    public static DynamicObject editBuildOptionData(DynamicObject dynamicObject, PeportDesignerVOProp designerVO) {
        // The config and option strings are each stored in full in their _tag column, with a
        // 200-character prefix in the plain column. The same object passed in is changed and
        // returned.
        dynamicObject.set("configtext_tag", designerVO.getConfig());
        dynamicObject.set("configtext", subStringFromJson(designerVO.getConfig()));
        dynamicObject.set("optiontext_tag", designerVO.getOption());
        dynamicObject.set("optiontext", subStringFromJson(designerVO.getOption()));
        dynamicObject.set("type", designerVO.getType());
        dynamicObject.set("pluginname", designerVO.getPluginname());
        dynamicObject.set("version", designerVO.getVersion());
        dynamicObject.set("versiondescribe", designerVO.getVersiondesc());
        dynamicObject.set("ispublish", designerVO.getIspublish());
        return dynamicObject;
    }

    /**
     * 获取当前报表的图表编号最大值
     *
     * @return
     */
    private static Integer getMaxDiagramNumber(DynamicObject dynamicObject) {
        // Only enabled diagrams of this board's billno count. For example, stored numbers 3 and 7
        // give 7, and no rows gives 0, so numbering starts at 1.
        QFilter[] qFilters = new QFilter[]{new QFilter("billno", "in", dynamicObject.get("billno"))
                ,new QFilter("enable","=","1")};
        DynamicObjectCollection dynamicOptionCollection = QueryServiceHelper.query("gbs_diagram",
                "id, version, diagramnumber",qFilters);
        Optional<Integer> maxDiagramNumber = dynamicOptionCollection.stream().map(s -> (Integer)s.get("diagramnumber")).max(Comparator.naturalOrder());
        if (maxDiagramNumber.isPresent()) {
            return maxDiagramNumber.get();
        }
        return 0;
    }

    /**
     * 截取JSON来做为检索数据条件
     *
     * @param jsonStr
     * @return
     */
    public static String subStringFromJson(String jsonStr) {
        // The result is cut to the first 200 characters: a 350-character string yields its first
        // 200, and a 150-character one is returned unchanged. Null or empty input is returned as
        // given.
        if (EmptyUtil.isNoEmpty(jsonStr)) {
            return jsonStr.length() > 200 ? jsonStr.substring(0, 200) : jsonStr;
        }
        return jsonStr;
    }

    /**
     * tag字段组装转化为json
     *
     * @param jsonOption
     * @param dynamicObject
     */
    private static void assembleDataConfig(JSONObject jsonOption, DynamicObject dynamicObject,Map<String,Set<String>> stringSetMap,Boolean userConfigFlag) {
        // Everything inside this block depends on a stored configtext_tag; chartcontrol_tag is
        // parsed alongside and attached at the end.
        if (EmptyUtil.isNoEmpty(dynamicObject.get("configtext_tag"))) {
            JSONObject configtextTagObject = JSONObject.parseObject(dynamicObject.get("configtext_tag").toString());
            JSONObject chartControlTagObject = JSONObject.parseObject(dynamicObject.get("chartcontrol_tag").toString());
            // The content is rebuilt per type. Radio gets the redioconfig array and select gets
            // the whole stored object plus chartctrl. Tips gets the tips column, and other types
            // get the stored object with title.tips refreshed from the column when one is present.
            if (dynamicObject.get("type").toString().equals("radio")) {
                jsonOption.put("content", (JSONArray) configtextTagObject.get("redioconfig"));
            } else if (dynamicObject.get("type").toString().equals("select")) {
                JSONObject ctlOption = JSONObject.parseObject(dynamicObject.get("configtext_tag").toString());
                jsonOption.put("chartctrl", ctlOption.get("chartctrl"));
                jsonOption.put("content", ctlOption);
            } else if(dynamicObject.get("type").toString().equals("tips")) {
                jsonOption.put("content", dynamicObject.get("tips"));
            } else {
                JSONObject titleObject = (JSONObject) configtextTagObject.get("title");
                if (EmptyUtil.isNoEmpty(titleObject) && EmptyUtil.isNoEmpty(titleObject.get("tips"))) {
                    titleObject.put("tips",dynamicObject.get("tips"));
                }
                jsonOption.put("content", configtextTagObject);
            }
            // Each diagram with a data service adds its id under that service. For example,
            // diagrams 10 and 11 on service 5 give "5" -> {"10","11"}, which getMapChangeJson
            // emits as pluginSet.
            if (EmptyUtil.isNoEmpty(dynamicObject.get("dataservice")))
            {
                jsonOption.put("pluginname", dynamicObject.get("dataservice").toString());
                String dataServiceId = dynamicObject.get("dataservice").toString();
                Set<String> idSet = EmptyUtil.isNoEmpty(stringSetMap.get(dataServiceId)) ? stringSetMap.get(dataServiceId) : new HashSet<>();
                idSet.add(dynamicObject.get("id").toString());
                stringSetMap.put(dataServiceId,idSet);
            }
            // The user axis and series arrays are only returned when userConfigFlag is true. The
            // stored JSON strings are parsed back into arrays.
            if (EmptyUtil.isNoEmpty(dynamicObject.get("userxindex")) && userConfigFlag) {
                    jsonOption.put("userxindex", JSON.parseArray(dynamicObject.get("userxindex").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("useryindex")) && userConfigFlag) {
                jsonOption.put("useryindex", JSON.parseArray(dynamicObject.get("useryindex").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("useryindex1")) && userConfigFlag) {
                jsonOption.put("useryindex1", JSON.parseArray(dynamicObject.get("useryindex1").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("userseries")) && userConfigFlag) {
                jsonOption.put("userseries", JSON.parseArray(dynamicObject.get("userseries").toString()));
            }
            // Filters, default options, sort fields and number formats are rebuilt from the full
            // _tag columns, not from the 200-character prefixes.
            if (EmptyUtil.isNoEmpty(dynamicObject.get("datafilter_tag"))) {
                jsonOption.put("datafilter", JSON.parseArray(dynamicObject.get("datafilter_tag").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("defaultoption_tag"))) {
                jsonOption.put("defaultoption", JSON.parseArray(dynamicObject.get("defaultoption_tag").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("sortfield_tag"))) {
                jsonOption.put("sortfield", JSON.parseArray(dynamicObject.get("sortfield_tag").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("legendother"))) {
                jsonOption.put("legendother", JSON.parseArray(dynamicObject.get("legendother").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("tableColumns"))) {
                jsonOption.put("tableColumns", JSON.parseArray(dynamicObject.get("tableColumns").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("numberformat_tag"))) {
                jsonOption.put("numberformat", JSON.parseArray(dynamicObject.get("numberformat_tag").toString()));
            }
            // This restores the text widget's content.data from titletag, the reverse of the
            // save-side copy.
            if (dynamicObject.get("type").toString().equals("text")) {
                JSONObject jsonObjectContent = jsonOption.getJSONObject("content");
                jsonObjectContent.put("data", dynamicObject.get("titletag").toString());
            }
            // The radio keys are restored from the comma-joined titletag by setJsonTitleForKey.
            if(dynamicObject.get("type").toString().equals("radio")){
                JSONArray contentArray = (JSONArray) jsonOption.get("content");
                setJsonTitleForKey(contentArray,dynamicObject);
            }
            jsonOption.put("chartcontrol", chartControlTagObject);
        }
        // Select items get chartcontrol even when configtext_tag is empty and the block above was
        // skipped.
        if ("select".equals(dynamicObject.get("type").toString())) {
            JSONObject chartcontrolTagObject = JSONObject.parseObject(dynamicObject.get("chartcontrol_tag").toString());
            jsonOption.put("chartcontrol", chartcontrolTagObject);
        }
    }

    /**
     * Keys of object entries are joined with commas. For example, [{"key":"a"},{"key":"b"}] gives
     * titletag "a,b". Non-object entries are skipped, and a missing key joins as "null".
     */
    private static void setJsonKeyForTitle(JSONArray contentArray, JSONObject jsonObject){
        if(EmptyUtil.isNoEmpty(contentArray)) {
            List<String> keys = new ArrayList<>();
            for (Object obj : contentArray) {
                if (obj instanceof JSONObject) {
                    JSONObject jsonObjectTemp = (JSONObject) obj;
                    keys.add(jsonObjectTemp.getString("key"));
                }
            }
            jsonObject.put("titletag",String.join(",",keys));
        }
    }

    /**
     * titletag is split on commas and the keys are written back in order. For example, "a,b" over
     * two objects sets their keys to "a" and "b". Nothing changes when the counts differ, and the
     * split drops trailing empty parts, so "a," yields one key.
     */
    private static void setJsonTitleForKey(JSONArray contentArray, DynamicObject dynamicObject){
        if(EmptyUtil.isNoEmpty(contentArray) && EmptyUtil.isNoEmpty(dynamicObject.get("titletag"))){
            List<String> list = Arrays.stream(dynamicObject.get("titletag").toString().split(",")).collect(Collectors.toList());
            if(contentArray.size() == list.size()){
                Integer i = 0;
                for (Object obj: contentArray  ) {
                    if( obj instanceof  JSONObject){
                        JSONObject jsonObjectTemp = (JSONObject)obj;
                        jsonObjectTemp.put("key",list.get(i++));
                    }
                }
            }
        }
    }
}
