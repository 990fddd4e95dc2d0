/*
 * Builds the chart data a large-screen board shows for one configured data service, returned as a
 * JSON string. The public entry loads the gbs_dataservice record, picks a handler by its service
 * type, and each handler fetches data from one of these sources: a plugin DataSet, a business
 * microservice, the Qing modeler, EPM data management, or the IBA data service. Most handlers
 * normalise the data into a column list named dataindex and a rows list. In that rows list the
 * first row is a header holding each column's title (element 1 of its descriptor), and the data
 * rows follow it. Any failure reaching the entry point is logged and yields an empty string.
 */
package kd.bd.gbs.plugin.largeboard.designer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.bos.qing.modeler.api.ApiResponse;
import com.kingdee.bos.qing.modeler.api.request.QueryMetricParams;
import com.kingdee.bos.qing.modeler.api.request.QueryModelParams;
import com.kingdee.bos.qing.modeler.api.response.ModelDataSet;
import com.kingdee.bos.qing.modeler.api.response.Row;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bd.gbs.plugin.largeboard.api.IDataSnapExecute;
import kd.bd.gbs.plugin.largeboard.api.TdaDesignData;
import kd.bd.gbs.plugin.largeboard.enums.DataServiceTypeEnum;
import kd.bd.gbs.plugin.largeboard.helper.DateUtils;
import kd.bd.gbs.plugin.largeboard.helper.EmptyUtil;
import kd.bd.gbs.plugin.largeboard.helper.InvokeCommonHelper;
import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.result.ServiceResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.JSONUtils;

/**
 * Stateless helper: every member is static and the only shared state is the logger and the
 * sort-column constant.
 */
public class CustomControlUtil {

    private static final Log logger = LogFactory.getLog(CustomControlUtil.class);
    /**
     * A column whose field name equals this value is filled with a running row counter instead of
     * a value read from the DataSet.
     */
    private static final String QING_SORT = "qingsort";

    /**
     * 大屏实时查询
     */
    public static String customControlDataForDataService(Long dataServiceId, Map<String, Object> paramMap) {
        long beginTime = System.currentTimeMillis();
        // Loads the single data-service record by id through the cache, reading only the listed
        // fields that the handlers below use.
        DynamicObject dataService = BusinessDataServiceHelper.loadSingleFromCache("gbs_dataservice", "id,number,plugin,bizapp,servicetype,service,method,qingmodel,bizdataservicename,bizdataserviceid", new QFilter("id", "=", dataServiceId).toArray());
        // A deleted or unknown data service gives no data, as the failures below do.
        if (dataService == null) {
            return "";
        }
        String serviceType = dataService.getString("servicetype");
        try {
            // The stored service-type string is resolved through the enum's value map before
            // dispatch.
            DataServiceTypeEnum serviceTypeEnum = DataServiceTypeEnum.VALUE_MAP.get(serviceType);
            switch (serviceTypeEnum) {
                case PLUGIN:
                    return processPlugin(dataService, paramMap);
                case MSERVICE:
                    return processMicroService(dataService, paramMap);
                case QINGMODEL:
                    // The two Qing handlers ignore paramMap and query the configured model number
                    // unfiltered.
                    return processQingModel(dataService);
                case QINGTABLE:
                    return processQingTable(dataService);
                case EPMDATAMODEL:
                    return processEPMDataModel(dataService, paramMap);
                case IBADATASERVICE:
                    return processIBADataService(dataService, paramMap);
                default:
                    return "";
            }
        } catch (Exception e) {
            // Any exception from a handler lands here and becomes an empty string, including the
            // KDBizException that the EPM and IBA handlers rethrow.
            logger.error(e);
        }
        return "";
    }

    private static String processPlugin(DynamicObject dataService, Map<String, Object> paramMap) {
        DataSet ds = null;
        try {
            // The plugin field holds a class name; it is instantiated through its no-argument
            // constructor and must implement IDataSnapExecute, otherwise the cast throws and the
            // catch below returns "".
            IDataSnapExecute pluginInstance = (IDataSnapExecute) Class.forName(dataService.getString("plugin")).newInstance();
            ds = getBizDs(paramMap, pluginInstance, dataService.getLong("id"));
            TdaDesignData tdaDesignData = transDataSetArray(ds, pluginInstance, paramMap);
            // Rows always start with the header row added by addColumnName, so a size of 1 means
            // the DataSet had no data rows and the "no data" message is attached. A null DataSet
            // leaves rows null, so no message is added then.
            if (EmptyUtil.isNoEmpty(tdaDesignData) && EmptyUtil.isNoEmpty(tdaDesignData.getRows())
                && tdaDesignData.getRows().size() <= 1) {
                Map<String, Object> diagramParamMap = new HashMap<>();
                String kdString = ResManager.loadKDString("暂无数据", "CustomControlUtil_5", "bd-gbs-plugin");
                diagramParamMap.put("message", kdString);
                // The plugin's own diagram params are copied after the default message, so a
                // "message" key from the plugin replaces it.
                if (EmptyUtil.isNoEmpty(tdaDesignData.getDiagramParamMap())) {
                    diagramParamMap.putAll(tdaDesignData.getDiagramParamMap());
                }
                tdaDesignData.setDiagramParamMap(diagramParamMap);
            }
            return JSONUtils.toString(tdaDesignData);
        } catch (Exception e) {
            logger.error(e);
        } finally {
            // The DataSet is closed in finally so it is released even when conversion or
            // serialisation throws.
            if (ds != null) {
                ds.close();
            }
        }
        return "";
    }

    private static String processMicroService(DynamicObject dataService, Map<String, Object> paramMap)
        throws IOException {
        DynamicObject bizApp = dataService.getDynamicObject("bizapp");
        if (EmptyUtil.isEmpty(bizApp)) {
            logger.error("processMicroService bizApp info empty.");
            return "";
        }
        String appFid = bizApp.getString("id");
        // The app id is turned into an app number and then into AppInfo, whose cloud number,
        // lowercased, is the first routing argument of the dispatch call.
        String appNum = AppMetadataCache.getAppNumberById(appFid);
        AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNum);
        String service = dataService.getString("service");
        String method = dataService.getString("method");
        // The caller's paramMap is changed in place so the remote service receives the
        // data-service id with the other parameters.
        paramMap.put("dataServiceId", dataService.getLong("id"));
        // The remote method must return a JSONObject; a different type makes the cast throw, and
        // the entry point turns that into "".
        JSONObject designDataSet = (JSONObject) DispatchServiceHelper.invokeBizService(
            appInfo.getCloudNum().toLowerCase(), appNum, service, method, new Object[] {paramMap});
        return JSONUtils.toString(designDataSet);
    }

    private static String processQingModel(DynamicObject dataService) throws IOException {
        String qingModel = dataService.getString("qingmodel");
        QueryMetricParams params = new QueryMetricParams();
        params.setNumber(qingModel);
        // Requests the metric dataset of the configured Qing model; the table handler below
        // differs only in the request type and the method called.
        ApiResponse<ModelDataSet> response = (ApiResponse<ModelDataSet>) DispatchServiceHelper.invokeBOSService(
            "qing_modeler", "QingModelerExternalService", "getMetricDataSet", new Object[] {params});
        // Only the response message is logged; a null data payload would fail later inside
        // tranQingModelData.
        logger.info("processQingModel response message:" + response.getMessage());
        ModelDataSet previewData = response.getData();
        JSONObject tranResult = tranQingModelData(previewData);
        return JSONUtils.toString(tranResult);
    }

    private static String processQingTable(DynamicObject dataService) throws IOException {
        String qingModel = dataService.getString("qingmodel");
        QueryModelParams params = new QueryModelParams();
        params.setNumber(qingModel);
        // Requests the plain model dataset, which here is the table form of the same Qing model
        // number.
        ApiResponse<ModelDataSet> response = (ApiResponse<ModelDataSet>) DispatchServiceHelper.invokeBOSService(
            "qing_modeler", "QingModelerExternalService", "getModelDataSet", new Object[] {params});

        logger.info("processQingTable response message:" + response.getMessage());
        ModelDataSet previewData = response.getData();
        JSONObject tranResult = tranQingModelData(previewData);
        return JSONUtils.toString(tranResult);
    }

    private static String processEPMDataModel(DynamicObject dataService, Map<String, Object> paramMap) {
        try {
            // Only the first page of up to 500 rows is requested; the total reported in the
            // response decides whether that page can be shown.
            int pageNo = 1;
            int batchNum = 500;
            Long schemeId = dataService.getLong("bizdataserviceid");
            String schemeName = dataService.getString("bizdataservicename");
            // A data service of this type must name an EPM query scheme; without one a localized
            // error is thrown and rewrapped by the catch below.
            if (EmptyUtil.isEmpty(schemeId)) {
                logger.warn("processEPMDataModel Exception: dataService[" + dataService.getLong("id")
                    + "] EPMQueryScheme empty.");
                throw new KDBizException(
                    ResManager.loadKDString("数据服务对象%s的EPM数据管理查询方案为空。", "CustomControlUtil_0",
                        "bd-gbs-plugin", dataService.getString("number")));
            }
            TdaDesignData tdaDesignData = new TdaDesignData();
            logger.info("processEPMDataModel start --- dataService: " + dataService.getLong("id") + " queryScheme: "
                + schemeId);
            Object result = DispatchServiceHelper.invokeBizService("epm", "epdm", "DataModelService",
                "queryByAnalysisId",
                new Object[] {schemeId, RequestContext.get().getCurrUserId(), pageNo, batchNum, paramMap});
            if (result != null) {
                // The result is serialised and parsed back so that any returned object type
                // becomes a TdaDesignData.
                result = JSONUtils.toString(result);
                TdaDesignData epmDataModel = JSON.parseObject((String)result, TdaDesignData.class);
                Map<String, Object> diagramParamMap = epmDataModel.getDiagramParamMap();
                // The total must be an Integer when present; a missing total counts as -1, which
                // takes the convert branch. For example, a total of 501 replaces the rows with the
                // "over 500" message, while exactly 500 is converted.
                Integer total = (Integer)diagramParamMap.getOrDefault("total", -1);
                logger.info("transEPMDataModel end --- pageNo: " + pageNo + " total: " + total);
                // The total is a paging detail only, so it is removed before the params go to the
                // board.
                diagramParamMap.remove("total");
                if (total > batchNum) {
                    logger.warn("transEPMDataModel result exceed 500 limit.");
                    String kdString = ResManager.loadKDString("数据查询方案“%s”返回数据超" +
                        "过500条，无法正常显示图表，请优化数据服务方案。", "CustomControlUtil_1", "bd-gbs-plugin", schemeName);
                    diagramParamMap.put("message", kdString);
                    tdaDesignData.setRows(Collections.EMPTY_LIST);
                } else {
                    transEPMDataModel(epmDataModel, tdaDesignData);
                }
                // The EPM diagram params, now without total and possibly holding the over-limit
                // message, are kept in both branches.
                tdaDesignData.setDiagramParamMap(diagramParamMap);
                return JSONUtils.toString(tdaDesignData);
            } else {
                logger.error("processEPMDataModel dataServiceResult empty.");
                return "";
            }
        } catch (Exception e) {
            // The full stack trace is logged and the error is rethrown with only its message.
            logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
            throw new KDBizException(e.getMessage());
        }
    }

    private static String processIBADataService(DynamicObject dataService, Map<String, Object> paramMap) {
        try {
            Long serviceId = dataService.getLong("bizdataserviceid");
            String serviceName = dataService.getString("bizdataservicename");
            if (EmptyUtil.isEmpty(serviceId)) {
                logger.warn("processIBADataService Exception: dataService[" + dataService.getLong("id")
                    + "] IBADataService empty.");
                throw new KDBizException(
                    ResManager.loadKDString("数据服务对象%s的智能经营分析数据服务为空。", "CustomControlUtil_2",
                        "bd-gbs-plugin", serviceName));
            }
            logger.info("processIBADataService start --- dataService: " + dataService.getLong("id") + " ibaService: "
                + serviceId);
            ServiceResult<String> result = (ServiceResult<String>)DispatchServiceHelper.invokeBizService("macc", "faf",
                "FAFDataServiceQueryService", "getDataServiceData", new Object[] {serviceId, paramMap});
            // There are three outcomes: success converts the payload, a reported failure throws
            // the service's message, and a null result gives an empty string.
            if (result != null && result.getSuccess()) {
                TdaDesignData ibaDataModel = JSON.parseObject(result.getData(), TdaDesignData.class);
                List<Object[]> rows = ibaDataModel.getRows();
                TdaDesignData tdaDesignData = new TdaDesignData();
                // Here the limit applies to the rows actually returned rather than to a reported
                // total: 500 rows are converted and 501 are replaced by the message.
                if (rows.size() > 500) {
                    logger.warn("processIBADataService result exceed 500 limit.");
                    String kdString = ResManager.loadKDString("数据服务对象“%s”返回数据超过500条，无法正常显示图表，请优化数据服务方案。",
                        "CustomControlUtil_3", "bd-gbs-plugin", serviceName);
                    Map<String, Object> diagramParamMap = new HashMap<>(4);
                    diagramParamMap.put("message", kdString);
                    tdaDesignData.setDiagramParamMap(diagramParamMap);
                    tdaDesignData.setRows(Collections.EMPTY_LIST);
                } else {
                    transIBADataService(ibaDataModel, tdaDesignData);
                }
                // In the convert branch no diagram params are set, so the output carries only
                // dataindex and rows.
                return JSONUtils.toString(tdaDesignData);
            } else if (result != null && !result.getSuccess()) {
                throw new KDBizException(result.getMessage());
            } else {
                return "";
            }
        } catch (Exception e) {
            logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Turns a Qing modeler dataset into a JSON object with dataindex and rows. Each field becomes
     * a descriptor of field name, alias, Qing type code and false. The rows list begins with a
     * header of the aliases, followed by every data row copied cell by cell.
     */
    public static JSONObject tranQingModelData(ModelDataSet modelDataSet) {
        JSONObject result = new JSONObject();

        List<Object[]> dataIndex = Arrays.stream(modelDataSet.getFields()).map(modelField -> {
            QingFieldType qingDataType = null;
            // Boolean, int, number, date and datetime map to the matching QingFieldType; every
            // other model type is sent as String.
            switch (modelField.getDataType()) {
                case BOOLEAN:
                    qingDataType = QingFieldType.Boolean;
                    break;
                case INT:
                    qingDataType = QingFieldType.Int;
                    break;
                case NUMBER:
                    qingDataType = QingFieldType.Number;
                    break;
                case DATE:
                    qingDataType = QingFieldType.Date;
                    break;
                case DATETIME:
                    qingDataType = QingFieldType.DateTime;
                    break;
                default:
                    qingDataType = QingFieldType.String;
                    break;
            }
            // For example, a NUMBER field amt with alias Amount becomes {amt, Amount,
            // QingFieldType.Number.toNumber(), false}.
            return new Object[] {modelField.getFieldName(), modelField.getAlias(), qingDataType.toNumber(), false};
        }).collect(Collectors.toList());
        result.put("dataindex", dataIndex);

        List<Object[]> datas = new ArrayList<>(10);
        // The header row must come before the data rows because consumers and the "no data" check
        // both rely on it being first.
        addColumnName(datas, dataIndex);
        for (Row data : modelDataSet.getDatas()) {
            // Cells are copied by position, so the row order must match the field order given by
            // getFields.
            Object[] value = new Object[data.size()];
            for (int i = 0; i < data.size(); i++) {
                value[i] = data.get(i);
            }
            datas.add(value);
        }
        result.put("rows", datas);

        return result;
    }

    /**
     * Asks the plugin for its DataSet, passing the caller's params, null as the second argument,
     * and the data-service id.
     */
    public static DataSet getBizDs(Map<String, Object> paramMap, IDataSnapExecute pluginInstance, Long dataService)
        throws Exception {
        logger.info("-----------大屏看板执行实时查询-----------");
        return pluginInstance.data(paramMap, null, dataService);
    }

    /**
     * Converts a plugin DataSet into TdaDesignData. The plugin supplies the columns and diagram
     * params, a header row is written first, and each DataSet row becomes an array in column
     * order. For example, with columns qingsort and name, two rows give header, {0, A}, {1, B}.
     */
    public static TdaDesignData transDataSetArray(DataSet ds, IDataSnapExecute pluginInstance,
        Map<String, Object> paramMap) {
        TdaDesignData designDataSet = new TdaDesignData();
        // A null DataSet yields an empty object with no columns, params or rows.
        if (ds == null) {
            return designDataSet;
        }

        List<Object[]> columns = getColumnItems(pluginInstance);
        designDataSet.setDiagramParamMap(getDiagramParams(pluginInstance, paramMap));
        designDataSet.setDataindex(columns);

        List<Object[]> data = new LinkedList<>();
        addColumnName(data, columns);
        Iterator<kd.bos.algo.Row> it = ds.iterator();
        // The counter starts at 0 and increments once per row, only for the qingsort column.
        int sort = 0;
        while (it.hasNext()) {
            kd.bos.algo.Row rs = it.next();
            Object[] row = new Object[columns.size()];
            for (int index = 0; index < columns.size(); index++) {
                Object[] column = columns.get(index);
                String field = (String)column[0];
                if (QING_SORT.equals(field)) {
                    row[index] = sort++;
                } else {
                    // Other cells are read by field name and then passed through the plugin's
                    // translateCellDisplay hook, whose return value is what is stored.
                    Object value = rs.get(field);
                    value = translateCellDisplay(pluginInstance, field, value, rs);
                    row[index] = value;
                }
            }
            data.add(row);
        }
        designDataSet.setRows(data);
        return designDataSet;
    }

    /**
     * Converts EPM rows into the target object. Columns and rows already present on the target are
     * reused; otherwise the EPM columns are type-mapped and a new list is started. Cell values are
     * then normalised by type code.
     */
    public static void transEPMDataModel(TdaDesignData epmDataModel, TdaDesignData tdaDesignData) {
        List<Object[]> epmColumns = epmDataModel.getDataindex();
        List<Object[]> columns;
        if (EmptyUtil.isEmpty(tdaDesignData.getDataindex())) {
            columns = new ArrayList<>(epmColumns.size());
            // transEPMDataType rewrites element 2 of the EPM column arrays in place and adds those
            // same arrays to columns.
            transEPMDataType(epmColumns, columns);
        } else {
            columns = tdaDesignData.getDataindex();
        }
        List<Object[]> data;
        if (EmptyUtil.isEmpty(tdaDesignData.getRows())) {
            data = new LinkedList<>();
        } else {
            data = tdaDesignData.getRows();
        }
        // When the target already holds rows, this header is appended after them rather than
        // placed first.
        addColumnName(data, columns);

        List<Object[]> modelRows = epmDataModel.getRows();
        // With no EPM rows the method returns before setting anything, so the target keeps its
        // previous dataindex and rows.
        if (EmptyUtil.isEmpty(modelRows)) {
            logger.warn("transEPMDataModel modelRows empty.");
            return;
        } else {
            logger.info("transEPMDataModel epmColumns: " + epmColumns.size() + " tdaColumns: " + columns.size()
                + " modelRowsSize: " + modelRows.size() + "#" + modelRows.get(0).length);
        }
        tdaDesignData.setDataindex(columns);
        for (Object[] modelRow : modelRows) {
            Object[] dataRow = new Object[columns.size()];
            for (int index = 0; index < columns.size(); index++) {
                Object[] column = columns.get(index);
                Integer dataType = (Integer)column[2];
                // Values are read by position, so each EPM row must have at least as many cells as
                // there are columns, or an index exception is thrown.
                Object value = modelRow[index];
                // Empty cells become BigDecimal.ZERO for type code 2 and an empty string for every
                // other code.
                if (EmptyUtil.isEmpty(value)) {
                    value = dataType == 2 ? BigDecimal.ZERO : "";
                    dataRow[index] = value;
                } else {
                    switch (dataType) {
                        case 2:
                            if (!(value instanceof BigDecimal)) {
                                // A non-BigDecimal value is parsed from its text; for example
                                // "12.50" becomes BigDecimal 12.50, while text that is not numeric
                                // throws NumberFormatException.
                                value = new BigDecimal(String.valueOf(value));
                            }
                            break;
                        case 5:
                            // A Long under code 5 is read as epoch milliseconds, truncated to its
                            // day and formatted as yyyy-MM-dd; other value types are just
                            // stringified.
                            if (value instanceof Long) {
                                Date dateValue = new Date((Long)value);
                                Date truncateDate = DateUtils.truncateDate(dateValue);
                                value = DateUtils.formatString(truncateDate, "yyyy-MM-dd");
                            } else {
                                value = String.valueOf(value);
                            }
                            break;
                        case 0:
                        case 1:
                        default:
                            value = String.valueOf(value);
                            break;
                    }
                    dataRow[index] = value;
                }
            }
            data.add(dataRow);
        }
        tdaDesignData.setRows(data);
    }

    /**
     * Applies the same per-cell normalisation as transEPMDataModel to IBA data, but it uses the
     * IBA columns as given and always starts a new row list. Element 2 of each column must already
     * be an Integer type code, or the cast throws.
     */
    public static void transIBADataService(TdaDesignData ibaDataModel, TdaDesignData tdaDesignData) {
        List<Object[]> ibaColumns = ibaDataModel.getDataindex();
        List<Object[]> modelRows = ibaDataModel.getRows();
        List<Object[]> data = new LinkedList<>();
        addColumnName(data, ibaColumns);
        // With no IBA rows the method returns early, so the header just built is discarded and the
        // target gets no dataindex or rows.
        if (EmptyUtil.isEmpty(modelRows)) {
            logger.warn("transIBADataService modelRows empty.");
            return;
        } else {
            logger.info("transIBADataService epmColumns: " + ibaColumns.size() + " tdaColumns: " + ibaColumns.size()
                + " modelRowsSize: " + modelRows.size() + "#" + modelRows.get(0).length);
        }
        tdaDesignData.setDataindex(ibaColumns);
        for (Object[] modelRow : modelRows) {
            Object[] dataRow = new Object[ibaColumns.size()];
            for (int index = 0; index < ibaColumns.size(); index++) {
                Object[] column = ibaColumns.get(index);
                Integer dataType = (Integer)column[2];
                Object value = modelRow[index];
                if (EmptyUtil.isEmpty(value)) {
                    value = dataType == 2 ? BigDecimal.ZERO : "";
                    dataRow[index] = value;
                } else {
                    switch (dataType) {
                        case 2:
                            if (!(value instanceof BigDecimal)) {
                                value = new BigDecimal(String.valueOf(value));
                            }
                            break;
                        case 5:
                            if (value instanceof Long) {
                                Date dateValue = new Date((Long)value);
                                Date truncateDate = DateUtils.truncateDate(dateValue);
                                value = DateUtils.formatString(truncateDate, "yyyy-MM-dd");
                            } else {
                                value = String.valueOf(value);
                            }
                            break;
                        case 0:
                        case 1:
                        default:
                            value = String.valueOf(value);
                            break;
                    }
                    dataRow[index] = value;
                }
            }
            data.add(dataRow);
        }
        tdaDesignData.setRows(data);
    }

    /**
     * Replaces each EPM column's type name in element 2 with a Qing type code and collects the
     * same arrays into columns. Element 2 must be a String on entry, so this mapping cannot run
     * twice on the same arrays. For example, decimal becomes QingFieldType.Number.toNumber(),
     * while varchar, long and unknown names become String.
     */
    private static void transEPMDataType(List<Object[]> epmColumns, List<Object[]> columns) {
        for (Object[] column : epmColumns) {
            String epmType = (String)column[2];
            switch (epmType) {
                case "varchar":
                case "long":
                    column[2] = QingFieldType.String.toNumber();
                    break;
                case "decimal":
                    column[2] = QingFieldType.Number.toNumber();
                    break;
                case "integer":
                    column[2] = QingFieldType.Int.toNumber();
                    break;
                case "datetime":
                    column[2] = QingFieldType.Date.toNumber();
                    break;
                case "boolean":
                    column[2] = QingFieldType.Boolean.toNumber();
                    break;
                default:
                    column[2] = QingFieldType.String.toNumber();
                    break;
            }
            columns.add(column);
        }
    }

    /**
     * Appends one header row made of element 1 of each column descriptor; an empty column list
     * adds an empty header row.
     */
    private static void addColumnName(List<Object[]> data, List<Object[]> columns) {
        Object[] row = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            row[i] = columns.get(i)[1];
        }
        data.add(row);
    }

    /**
     * Calls the plugin's getColumnItems by name through InvokeCommonHelper; each returned
     * descriptor is read as field name at 0, title at 1 and, where type conversion happens, type
     * code at 2.
     */
    public static List<Object[]> getColumnItems(IDataSnapExecute pluginInstance) {
        return InvokeCommonHelper.invokeMethod(pluginInstance, "getColumnItems");
    }

    /**
     * Diagram params come directly from the plugin interface, given the caller's params.
     */
    public static Map<String, Object> getDiagramParams(IDataSnapExecute pluginInstance, Map<String, Object> paramsMap) {
        return pluginInstance.getDiagramParams(paramsMap);
    }

    /**
     * Calls the plugin's translateCellDisplay by name through InvokeCommonHelper with the field,
     * the raw value and the whole row, so a display value can depend on other columns.
     */
    public static Object translateCellDisplay(IDataSnapExecute pluginInstance, String field, Object value,
        kd.bos.algo.Row rs) {
        return InvokeCommonHelper.invokeMethod(pluginInstance, "translateCellDisplay", field, value, rs);
    }
}
