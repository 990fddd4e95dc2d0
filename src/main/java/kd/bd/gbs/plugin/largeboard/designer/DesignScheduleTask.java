/*
 * Runs one data service's query for a board designer and merges the result into its own copy of
 * the board JSON. call() fetches the service's data string and applies any "diagramParamMap"
 * overrides to components by dotted key path. It then keeps only the components whose
 * "dataserviceid" matches the service and attaches the parsed data to each as "dataset". For
 * table-type components, the dataset's "dataindex" headers become column definitions under
 * "columns" and the later "rows" become keyed maps under "dataSource". Two plugin classes get
 * grouped two-level headers instead. The shared latch is counted down in a finally block whether
 * the task succeeds or throws.
 */
package kd.bd.gbs.plugin.largeboard.designer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import kd.bd.gbs.plugin.largeboard.helper.DateUtils;
import kd.bd.gbs.plugin.largeboard.helper.EmptyUtil;
import kd.bd.gbs.plugin.largeboard.property.PeportDesignerTableVOProp;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 单个插件定义的类，执行单个插件接口方法。
 */
public class DesignScheduleTask implements Callable<JSONObject> {

    /**
     * 用来定义存储结果列表,数据的返回结构体
     **/
    private JSONObject jsonData;
    /**
     * 存储查询所需的用户参数
     **/
    private Map<String, Object> paramMap;

    /**
     * 用来定义任务执行完毕的变量
     **/
    private CountDownLatch latch;

    /**
     * 用来定义需要执行插件实体
     **/
    private Long dataService;
    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(DesignScheduleTask.class);

    /**
     * Each task of one batch gets its own copy of jsonData. The task reads its "itemList" and
     * then replaces it.
     */
    public DesignScheduleTask(Long dataService, Map<String, Object> paramMap, CountDownLatch latch, JSONObject jsonData) {
        // The latch is shared by every task of one batch. paramMap is passed unchanged to the
        // query and is also read for "querydate" when a synthesis table header is built.
        this.dataService = dataService;
        this.paramMap = paramMap;
        this.latch = latch;
        this.jsonData = jsonData;
    }

    /**
     * 多个线程具体执行查询任务的业务实现
     *
     * @return
     */
    @Override
    public JSONObject call() {

        // An exception from the query or the JSON building leaves call() and reaches the caller
        // through Future.get() as an ExecutionException, while the finally block still counts
        // down. Diagram overrides run before filtering, so they see the full, unfiltered itemList.
        try {
            //这里执行插件查询方法，如果查询数据出现异常，不在此处捕获
            String tdaDesignData = CustomControlUtil.customControlDataForDataService(dataService, paramMap);
            //处理指示图参数
            writeDiagramConfig(tdaDesignData, jsonData);
            //构建组件数据
            buildJsonForDataSet(dataService, tdaDesignData, jsonData);

        } finally {
            //无论成功或失败，都减少计数
            latch.countDown();
        }
        // This is the task's copy of jsonData, holding the "itemList" this task left in it.
        return jsonData;
    }


    /**
     * 构建返回的数据Schema
     *
     * @param dataService
     * @param tdaDesignData
     * @param jsonData
     */
    private void buildJsonForDataSet(Long dataService, String tdaDesignData, JSONObject jsonData) {
        // 筛选出当前数据服务需要处理的组件列表(itemList元素包括:图表组件、表格组件、指标卡组件)
        JSONArray resultList = new JSONArray();
        // "itemList" must be present and hold only JSON objects, since each element is cast
        // without a check.
        JSONArray itemList = (JSONArray) jsonData.get("itemList");
        for (Object obj : itemList) {
            JSONObject jsonObject = (JSONObject) obj;
            // 只处理配置的数据服务为当前数据服务的组件，其余跳过
            if (EmptyUtil.isNoEmpty(jsonObject.get("dataserviceid")) && String.valueOf(dataService).equals(jsonObject.get("dataserviceid"))) {
                // The match compares the String form of the id, so service 42 matches "42", but a
                // numeric 42 stored in the JSON is not equal to the String and that component is
                // skipped. Each match parses the data string again, so components never share one
                // dataset object.
                jsonObject.put("dataset", JSONObject.parseObject(tdaDesignData));
                //单独处理表格类组件数据
                buildTableDataSet(jsonObject);
                resultList.add(jsonObject);
            }
        }
        // Components bound to other data services are dropped, so readers of this task's copy
        // of jsonData see only the components matched here.
        jsonData.put("itemList", resultList);
    }

    /**
     * 处理额外的指示图参数
     * @param tdaDesignData
     * @param jsonData
     */
    private void writeDiagramConfig(String tdaDesignData,JSONObject jsonData){
        // The data string must parse to a JSON object; "diagramParamMap" is optional, and without
        // it the components are left as they are.
        JSONObject jsonTdaDesignData = JSONObject.parseObject(tdaDesignData);
        //处理指示图配置特殊参数
        if(EmptyUtil.isNoEmpty(jsonTdaDesignData.get("diagramParamMap"))){
            JSONObject diagramParamJson =(JSONObject) jsonTdaDesignData.get("diagramParamMap");
            // With a "batch" key, each component whose "name" is a key of the map receives that
            // entry's path/value pairs; components with no entry are left unchanged.
            if(diagramParamJson.get("batch") != null){
                JSONArray itemList = jsonData.getJSONArray("itemList");
                for (Object obj : itemList) {
                    JSONObject item = (JSONObject) obj;
                    if(item.get("name")!=null && diagramParamJson.get(item.get("name").toString())!=null){
                        // The per-name entry must itself be an object whose keys are dotted paths.
                        JSONObject diagramParam =(JSONObject) diagramParamJson.get(item.get("name").toString());
                        // 遍历 diagramParamMap 对象的每个键，使用核心方法设置值
                        diagramParam.forEach((keyPath, value) -> {
                            updateNestedField(item, keyPath, value);
                        });
                    }
                }
            }else{
                // Without "batch", every entry of the map is a key path, and all of them go to the
                // first component of the unfiltered list only, e.g. {"echarts.xAxis.data": [...]}
                // sets item.echarts.xAxis.data.
                JSONObject targetItem = jsonData.getJSONArray("itemList").getJSONObject(0);
                // 遍历 diagramParamMap 对象的每个键，使用核心方法设置值
                diagramParamJson.forEach((keyPath, value) -> {
                    updateNestedField(targetItem, keyPath, value);
                });
            }


        }
    }

    /**
     * 根据键路径更新嵌套JSON对象的字段值
     *
     * @param root  根JSON对象
     * @param keyPath 键路径，如 "echarts.xAxis.data" 或 "echarts.series.name"
     * @param value 要设置的值
     */
    private void updateNestedField(JSONObject root, String keyPath, Object value) {
        // The dot is escaped because split takes a regex. A path with no dot sets a top-level key
        // of root directly.
        String[] keys = keyPath.split("\\.");
        JSONObject current = root;

        // 遍历路径，找到目标对象
        for (int i = 0; i < keys.length - 1; i++) {
            String currentKey = keys[i];

            // 如果当前层级不存在或不是对象，则创建
            if (!current.containsKey(currentKey) || !(current.get(currentKey) instanceof JSONObject)) {
                current.put(currentKey, new JSONObject());
            }

            current = current.getJSONObject(currentKey);
        }

        // 设置最后一个键的值
        String finalKey = keys[keys.length - 1];
        current.put(finalKey, value);
    }

    /**
     * 表格类组件，特殊处理dataset
     *
     * @param jsonObject
     */
    private void buildTableDataSet(JSONObject jsonObject) {
        // Only "table", "newtable" and "mergetable" components with a non-empty dataset are
        // reshaped; any other component keeps its raw dataset.
        if (EmptyUtil.isNoEmpty(jsonObject.get("type"))
                && (jsonObject.get("type").toString().equals("table") || jsonObject.get("type").toString().equals("newtable") || jsonObject.get("type").toString().equals("mergetable"))
                && EmptyUtil.isNoEmpty(jsonObject.get("dataset"))) {
            // The component's "pluginname" holds a gbs_dataservice id, and that record's "plugin"
            // class name chooses the header layout below.
            DynamicObject dataServiceDy = QueryServiceHelper.queryOne("gbs_dataservice", "id,plugin",
                    new QFilter("id", "=", (Long.valueOf(jsonObject.getString("pluginname")))).toArray());
            //报表插件类全路径
            String plugin = dataServiceDy.getString("plugin");
            JSONObject jsonTableObject = (JSONObject) jsonObject.get("dataset");
            //表头
            JSONArray arrayDataIndex = (JSONArray) jsonTableObject.get("dataindex");
            //行数据
            JSONArray arrayRows = (JSONArray) jsonTableObject.get("rows");
            //对齐方式和列宽
            JSONArray numberFormats = (JSONArray) jsonObject.get("numberformat");
            // Both maps are keyed by the "key" of each numberformat entry; a later entry with the
            // same key overwrites an earlier one.
            Map<String, String> alignMap = new HashMap<String, String>(16);
            Map<String, String> widthMap = new HashMap<String, String>(16);
            if (EmptyUtil.isNoEmpty(numberFormats)) {
                for (Object numberFormat : numberFormats) {
                    alignMap.put(((JSONObject) numberFormat).getString("key"), ((JSONObject) numberFormat).getString("align"));
                    widthMap.put(((JSONObject) numberFormat).getString("key"), ((JSONObject) numberFormat).getString("width"));
                }
            }
            //默认列宽，按组件宽度平均分配到各列
            Integer percentColumnWidth = 100;
            //图标类组件宽度
            Integer chartWidth = jsonObject.getInteger("w");
            //表格的所有列,用于计算列数
            JSONArray tableColumn = jsonObject.getJSONArray("tableColumns");
            // Integer division spreads the component width over the configured columns, e.g. w=24
            // with 5 tableColumns gives 4. If either value is missing, 100 is kept.
            if (EmptyUtil.isNoEmpty(chartWidth) && EmptyUtil.isNoEmpty(tableColumn) && tableColumn.size() > 0) {
                percentColumnWidth = chartWidth / tableColumn.size();
            }
            //表头要替换为列定义对象
            List<PeportDesignerTableVOProp> voList = new ArrayList<>(4);
            // Each header entry is an array of code, name and an alignment number; entries shorter
            // than 2 are skipped, so voList can be shorter than dataindex.
            for (int i = 0; i < arrayDataIndex.size(); i++) {
                PeportDesignerTableVOProp vo = new PeportDesignerTableVOProp();
                JSONArray subArray = arrayDataIndex.getJSONArray(i);
                if (subArray.size() >= 2) {
                    vo.setCode(subArray.getString(0));
                    vo.setName(subArray.getString(1));
                    //表格组件定义的字段
                    vo.setDataIndex(subArray.getString(0));
                    vo.setTitle(subArray.getString(1));
                    vo.setEllipsis(true);
                    // Every table type gets the computed width first. Only "newtable" then
                    // replaces it with the configured width, or "auto" when none is set.
                    vo.setWidth(String.valueOf(percentColumnWidth));
                    if(jsonObject.get("type").toString().equals("newtable")){
                        if (EmptyUtil.isNoEmpty(widthMap.get(subArray.getString(0)))) {
                            vo.setWidth(widthMap.get(subArray.getString(0)));
                        } else {
                            vo.setWidth("auto");
                        }
                    }

                    // A configured align wins. Otherwise the third header element decides: 2 gives
                    // right, 1 gives left, anything else gives center.
                    if (EmptyUtil.isNoEmpty(alignMap.get(subArray.getString(0)))) {
                        vo.setAlign(alignMap.get(subArray.getString(0)));
                    } else {
                        //按表头第三项确定对齐方式
                        if (2 == subArray.getInteger(2).intValue()) {
                            vo.setAlign("right");
                        } else if (1 == subArray.getInteger(2).intValue()) {
                            vo.setAlign("left");
                        } else {
                            vo.setAlign("center");
                        }

                    }
                    voList.add(vo);
                }
            }

            // "columns" is written only when at least one header was parsed.
            if (EmptyUtil.isNoEmpty(voList)) {
                // Liquidity layout: column 0 stays on its own, columns 1 to 3 go under the first
                // group and the rest under the second. With 8 columns, group one holds 1, 2 and 3
                // and group two holds 4 to 7.
                if ("kd.tmc.tda.report.liquidity.qing.LiquidityIndicatorDetailDiagramDataPlugin".equals(plugin)) {
                    //流动性指标组件定义特殊表头
                    List<PeportDesignerTableVOProp> voLiquidityList = new ArrayList<>(4);
                    //首列
                    voLiquidityList.add(voList.get(0));
                    // 定义合并项-长期偿债能力
                    PeportDesignerTableVOProp longVo = new PeportDesignerTableVOProp();
                    // 定义合并项-短期偿债能力
                    PeportDesignerTableVOProp shortVo = new PeportDesignerTableVOProp();
                    // The group titles come from resource keys in the "bd-gbs-plugin" project, so
                    // they follow the user's language.
                    longVo.setTitle(ResManager.loadKDString("\u957f\u671f\u507f\u503a\u80fd\u529b", "DesignScheduleTask_0", "bd-gbs-plugin", new Object[0]));
                    shortVo.setTitle(ResManager.loadKDString("\u77ed\u671f\u507f\u503a\u80fd\u529b", "DesignScheduleTask_1", "bd-gbs-plugin", new Object[0]));
                    // 第1至3列归入长期，其余归入短期
                    longVo.setChildren(new ArrayList<>());
                    shortVo.setChildren(new ArrayList<>());
                    for (int i = 1; i < voList.size(); i++) {
                        if (i <= 3) {
                            longVo.getChildren().add(voList.get(i));
                            continue;
                        }
                        shortVo.getChildren().add(voList.get(i));
                    }
                    voLiquidityList.add(longVo);
                    voLiquidityList.add(shortVo);
                    jsonObject.put("columns", voLiquidityList);
                } else if ("kd.tmc.tda.report.synthesis.qing.data.SynthesisDiagramTableDataPlugin".equals(plugin)) {
                    //综合指标组件定义特殊表头
                    List<PeportDesignerTableVOProp> voSynthesisList = new ArrayList<>(4);
                    //获取并修正查询日期
                    Date queryDate =fixQueryDate((Date) paramMap.get("querydate"));

                    // The business date is read as epoch milliseconds from element 11 of rows[1].
                    // Any failure, such as a short row or a value that is not a Long, leaves it
                    // null, and the corrected query date is used.
                    Date bizDate = null;
                    try {
                        if(arrayRows!=null && arrayRows.size()>1){
                            bizDate =new Date(((Long) ((JSONArray) arrayRows.get(1)).get(11)).longValue());
                        }
                    }catch ( Exception e){
                        // 取不到业务日期时沿用查询日期
                    }
                    if(bizDate!=null){
                        queryDate =bizDate;
                    }
                    // The two DateUtils results for offsets -1 and -2 are formatted as "yyyy-MM"
                    // and become the month titles.
                    Date currentMonth = DateUtils.getLastDateOfAnyMonth(queryDate, -1);
                    String currentMonthStr = new SimpleDateFormat("yyyy-MM").format(currentMonth);
                    Date lastMonth = DateUtils.getLastDateOfAnyMonth(queryDate, -2);
                    String lastMonthStr = new SimpleDateFormat("yyyy-MM").format(lastMonth);

                    //日期特殊处理
                    for (int i = 0; i < voList.size(); i++) {
                        if (i == 1 || i == 3 || i == 5) {
                            voList.get(i).setTitle(currentMonthStr);
                        }
                        if (i == 2 || i == 4 || i == 6) {
                            voList.get(i).setTitle(lastMonthStr);
                        }
                    }
                    //首列
                    voSynthesisList.add(voList.get(0));
                    // 定义合并项-合计
                    PeportDesignerTableVOProp mergeCol = new PeportDesignerTableVOProp();
                    // 定义合并项-境内
                    PeportDesignerTableVOProp inCol = new PeportDesignerTableVOProp();
                    // 定义合并项-境外
                    PeportDesignerTableVOProp outCol = new PeportDesignerTableVOProp();
                    // 定义合并项-环比
                    PeportDesignerTableVOProp compareCol = new PeportDesignerTableVOProp();
                    mergeCol.setTitle(ResManager.loadKDString("\u5408\u8ba1", "DesignScheduleTask_2", "bd-gbs-plugin", new Object[0]));
                    inCol.setTitle(ResManager.loadKDString("\u5883\u5185", "DesignScheduleTask_3", "bd-gbs-plugin", new Object[0]));
                    outCol.setTitle(ResManager.loadKDString("\u5883\u5916", "DesignScheduleTask_4", "bd-gbs-plugin", new Object[0]));
                    compareCol.setTitle(ResManager.loadKDString("\u73af\u6bd4", "DesignScheduleTask_5", "bd-gbs-plugin", new Object[0]));
                    mergeCol.setChildren(new ArrayList<>());
                    inCol.setChildren(new ArrayList<>());
                    outCol.setChildren(new ArrayList<>());
                    compareCol.setChildren(new ArrayList<>());
                    // This layout reads voList up to index 10, so at least 11 parsed columns are
                    // needed; any column after index 10 is left out of the header.
                    mergeCol.getChildren().add(voList.get(1));
                    mergeCol.getChildren().add(voList.get(2));
                    inCol.getChildren().add(voList.get(3));
                    inCol.getChildren().add(voList.get(4));
                    outCol.getChildren().add(voList.get(5));
                    outCol.getChildren().add(voList.get(6));
                    voSynthesisList.add(mergeCol);
                    voSynthesisList.add(inCol);
                    voSynthesisList.add(outCol);
                    //直接添加
                    voSynthesisList.add(voList.get(7));
                    voSynthesisList.add(voList.get(8));
                    compareCol.getChildren().add(voList.get(9));
                    compareCol.getChildren().add(voList.get(10));
                    voSynthesisList.add(compareCol);
                    jsonObject.put("columns", voSynthesisList);
                } else {
                    //普通报表的列定义
                    jsonObject.put("columns", voList);
                }
            }
            //二维的行数据，内部元素是map,KEY是列定义的code ,VALUE 是该列对应的数据行值
            if (EmptyUtil.isNoEmpty(voList)) {
                // Row 0 is skipped. Every later row maps each column code to the cell at that
                // column's position in voList, so the grouped headers do not change the row keys.
                List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>(4);
                //跳过第一行
                for (int i = 1; i < arrayRows.size(); i++) {
                    Map<String, Object> stringMap = new HashMap<String, Object>(4);
                    JSONArray subArray = arrayRows.getJSONArray(i);
                    int j = 0;
                    //一行数据里面定义有N个列头，就有N列数据需要放入对应的列上,前提是格式要对，不然抛出异常不处理
                    for (PeportDesignerTableVOProp vo : voList) {
                        // A cell whose text contains "zh_CN" is taken as a multilingual JSON
                        // object, and only its zh_CN value is kept.
                        if (subArray.get(j) != null && subArray.get(j).toString().contains("zh_CN")) {
                            JSONObject object = (JSONObject) subArray.get(j);
                            stringMap.put(vo.code, object.get("zh_CN").toString());
                        } else {
                            stringMap.put(vo.code, subArray.get(j));
                        }
                        j++;
                    }
                    //这里放入后所有的数据已经填充了对应的行
                    mapList.add(stringMap);
                }
                // "dataSource" is written only when there is at least one data row after row 0.
                if (EmptyUtil.isNoEmpty(mapList)) {
                    jsonObject.put("dataSource", mapList);
                }
            }
        }
    }

    /**
     * Public and static, and needs a non-null date.
     */
    public static Date fixQueryDate(Date queryDate) {
        Date currentDate = DateUtils.getCurrentDate();
       // && binds tighter than ||, so a date from an earlier year is always moved, while a date in
       // the same year moves only when it is earlier and in an earlier month. With the current
       // date in May, a date in last year's November is moved, this year's April is moved, and
       // this May's first day is not.
       if(queryDate.getTime() <currentDate.getTime() //查询日期小于当前日期
           && DateUtils.getMonth(queryDate) < DateUtils.getMonth(currentDate) //查询日期的月份小于当前日期
           || DateUtils.getYear(queryDate) < DateUtils.getYear(currentDate)) {//查询日期的年份小于当前日期

        // The moved value is whatever DateUtils.getLastDateOfAnyMonth returns for offset 1. When
        // no branch applies, the input date is returned unchanged.
        queryDate =  DateUtils.getLastDateOfAnyMonth(queryDate, 1);

       }
        return queryDate;
    }
}
