/*
 * Handles the events a custom designer control sends from the page. It loads and switches board
 * configurations, reruns chart versions, saves designer and configuration data, lets the user pick
 * a data service for a component, copies component data into an application cache, and opens
 * drill-through or report forms when a chart is clicked. customEvent dispatches on the part of the
 * event name before any '/'. It reads the page's custom parameters and a mobile flag from
 * pcOrPhone, and sends results back with setData on the control named by the event key. Picking a
 * data service takes two steps: customEvent opens a list form and stores the event key and args in
 * the page cache, then closedCallBack fills dataServiceMap from the selection and calls
 * customEvent again so the choice reaches the control. Building and saving data goes through
 * ReportDesignControlHelper; chart reruns go through ReportDesignScheduleService while a
 * MutexServiceHelper lock is held.
 */
package kd.bd.gbs.plugin.largeboard.designer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bd.gbs.plugin.largeboard.api.IDataSnapExecute;
import kd.bd.gbs.plugin.largeboard.helper.EmptyUtil;
import kd.bd.gbs.plugin.largeboard.helper.InvokeCommonHelper;
import kd.bd.gbs.plugin.largeboard.helper.MutexServiceHelper;
import kd.bd.gbs.plugin.largeboard.helper.ReportDesignControlHelper;
import kd.bd.gbs.plugin.largeboard.property.GptAnlsDiaGramProp;
import kd.bd.gbs.plugin.largeboard.property.PeportDesignerSyncVOProp;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;

public class ReportDesignerControlPlugin extends AbstractFormPlugin
{
    /**
     * Lower-case tokens that pcOrPhone looks for in the lower-cased user agent to decide that the
     * request comes from a mobile device.
     */
    private static final String[] DEVICE_ARRAY = new String[]{"android", "mobile", "windows phone"};

    /**
     * Carries the data service picked in the list form from closedCallBack into the customEvent
     * call that closedCallBack makes next. It is empty otherwise, and that emptiness is what makes
     * selectDataservice open the list instead of returning a result.
     */
    private Map<String, String> dataServiceMap = new HashMap<>();
    /**
     * Board config tags that get a fixed 500 ms wait in waitLoadFrontScheme when the page passes
     * no delaytime parameter.
     */
    private static final List<String> waitList = new ArrayList<>(Arrays.asList("tda_anls_home", "tda_anls_home_m", "tda_conf_fundccr",
            "tda_anls_synthesis", "tda_anls_synthesis_blue",
            "tda_anls_cashanls", "tda_anls_cashanls_blue",
            "tda_anls_liquidity", "tda_anls_liquidity_blue"));
    private static final Log logger = LogFactory.getLog(ReportDesignerControlPlugin.class);
    @Override
    public void customEvent(CustomEventArgs e)
    {
        // The key names the custom control that receives any setData in the branches below.
        String key = e.getKey();
        String args = e.getEventArgs();
        // A name such as "init/abc" is cut to "init", so one case can handle suffixed event names.
        String eventName = substringEventName(e.getEventName());
        // 获取自定义控件
        CustomControl customControl = this.getView().getControl(key);
        String configtag = null;
        // 判断是否移动端
        boolean isMobile = pcOrPhone(e);
        logger.info("LargeBoradisMobile" + isMobile);
        IFormView showFormView = (IFormView)e.getSource();
        FormShowParameter formShowParameter = showFormView.getFormShowParameter();
        // Page custom parameters. They supply configtag, delaytime and isMobile, are passed on to
        // the helpers and plugins, and get mainpageid, fromhome and dataServiceId added in the
        // click branches.
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        switch (eventName)
        {
            case "init":   //页面初始化加载
                if (EmptyUtil.isNoEmpty(args)){
                    // The control config arrives as an array of key/value objects. An empty or
                    // missing configtag entry falls back to the page parameter below.
                    configtag = getCustomControlConfigItem(JSON.parseArray(args), "configtag");
                }
                // 控件配置中没有时，取页面参数中的大屏标识
                if(EmptyUtil.isEmpty(configtag)){
                    configtag = (String)paramMap.get("configtag");
                }
                // 等待前端加载方案
                String delayTime = (String)paramMap.get("delaytime");
                // Runs before the data is built, so the page waits even when no configtag is
                // found.
                waitLoadFrontScheme(configtag, delayTime);
                // Without a configtag nothing is sent to the control.
                if (EmptyUtil.isNoEmpty(configtag)) {
                    // 构建设计器所需数据结构：表头、表体数据
                    JSONObject jsonObject = ReportDesignControlHelper.buildDesignAllData(configtag, "selectconfig",isMobile,paramMap);
                    // 设置控件数据
                    customControl.setData(jsonObject);
                }
                break;
            case "selectconfig":  // 切换配置标识时
                // Here args is the config tag itself, passed straight to the helper.
                if (EmptyUtil.isEmpty(args)) {
                    break;
                }
                // 构建设计器所需数据结构：表头、表体数据
                JSONObject jsonObject = ReportDesignControlHelper.buildDesignAllData(args, "selectconfig",isMobile,paramMap);
                // An unknown tag clears the control with data null and shows an error, so the
                // previous board does not stay on screen.
                if (EmptyUtil.isEmpty(jsonObject)) {
                    JSONObject object = new JSONObject();
                    object.put("data", null);
                    customControl.setData(object);
                    this.getView().showErrorNotification(showConfirmForSelectConfigMsg());
                    break;
                }
                // 设置控件数据
                customControl.setData(jsonObject);
                break;
            case "selectoption":  // 切换图表版本，调用分析类重新出图
                if (EmptyUtil.isEmpty(args)) {
                    break;
                }
                // The args must carry "ids" (chart version ids) and "pluginname" (comma-separated
                // data service ids); see getOptionSetData.
                JSONObject optionArgs = JSON.parseObject(args);
                JSONObject optionSetData = getOptionSetData(optionArgs, "selectoption", true,paramMap);
                if(EmptyUtil.isNoEmpty(optionSetData))
                {
                    // The lock is keyed by the invokeKey in the built data. If it is not acquired,
                    // the rerun result is dropped and the control is not updated.
                    boolean isSuccess = MutexServiceHelper.request(optionSetData.get("invokeKey").toString(), "gbs_diagram", "selectoption");
                    if (isSuccess)
                    {
                        try
                        {
                            customControl.setData(optionSetData);
                        }
                        catch (Exception exception)
                        {
                            logger.error(ExceptionUtils.getExceptionStackTraceMessage(exception));
                        }
                        finally
                        {
                            // Released in finally, so a failing setData still frees the lock for
                            // the next selectoption with the same key.
                            MutexServiceHelper.release(optionSetData.get("invokeKey").toString(), "gbs_diagram", "selectoption");
                        }
                    }
                }
                break;
            case "saveconfig":  // 保存配置
                // The args JSON is turned into a config entity by the helper and saved at once,
                // with no check of its content.
                SaveServiceHelper.save(new DynamicObject[]{ReportDesignControlHelper.editDesignConfigData(JSONObject.parseObject(args))});
                break;
            case "save":   // 保存设计器数据
                // The args must hold itemList (components), pageConfig (board header) and
                // deleteList. A missing pageConfig makes the configtag check below throw.
                JSONObject jsonData = JSONObject.parseObject(args);
                JSONArray jsonArray = (JSONArray)jsonData.get("itemList");
                JSONObject pageConfig = (JSONObject)jsonData.get("pageConfig");
                JSONArray jsonDelArray =(JSONArray) jsonData.get("deleteList");
                // A board cannot be saved without a config tag; the user is warned and nothing is
                // written.
                if (EmptyUtil.isEmpty(pageConfig.get("configtag")))
                {
                    this.getView().showErrorNotification(showConfirmForConfigWarnMsg());
                    break;
                }
                // 根据原始数据构建设计器配置数据
                DynamicObject dynamicConfigObject = ReportDesignControlHelper.buildDesignConfigData(jsonData);
                // 根据原始数据构建设计器各组件的所有配置信息
                DynamicObjectCollection dynamicObjectOption = ReportDesignControlHelper.buildDesignOptionData(jsonArray,dynamicConfigObject);
                // 保存或编辑设计器配置数据和组件数据
                if (EmptyUtil.isNoEmpty(dynamicConfigObject) && EmptyUtil.isNoEmpty(dynamicObjectOption)){
                    ReportDesignControlHelper.saveAndEditDesignerData(dynamicConfigObject, dynamicObjectOption,jsonDelArray);
                    this.getView().showSuccessNotification(showConfirmForSucessMsg());
                }
                break;
            case "dataSourceSync":
                // 数据同步
                JSONObject jsonSyncObject = JSONObject.parseObject(args);
                syncDataSourceForDistributeCache(jsonSyncObject);
                break;
            case "selectDataservice":
                // 选择组件的数据服务
                if (EmptyUtil.isEmpty(args)){
                    break;
                }
                JSONObject jsonDataDiagram = new JSONObject();
                JSONArray jsonOptionArray  = new JSONArray();
                // The component's JSON. On the second pass it is sent back with the chosen data
                // service.
                JSONObject jsonDataService = JSONObject.parseObject(args);
                // 页面参数中的业务主题
                String bizTheme = getBizThemeFromUrl(e);
                // map为空时打开数据服务列表，选择后在closedCallBack中再次回调customEvent
                if (EmptyUtil.isEmpty(dataServiceMap)){
                    String bizMenu = "";
                    // 页面参数未传业务主题时，取组件维护的业务主题
                    if (EmptyUtil.isEmpty(bizTheme)){
                        bizTheme = EmptyUtil.isEmpty(jsonDataService.get("biztheme")) ? "" : jsonDataService.get("biztheme").toString();
                        // The component's stored theme is mapped through the gbs_largeboard
                        // biztheme combo. A value such as "fin_cash" yields the menu "fin", the
                        // part before the first underscore.
                        bizTheme = ReportDesignControlHelper.getComboItemValue("gbs_largeboard", "biztheme", bizTheme);
                        if (bizTheme.contains("_")){
                            bizMenu = bizTheme.split("_")[0];
                        }
                    }
                    ListShowParameter param = ShowFormHelper.createShowListForm("gbs_dataservice", false, 0,true);
                    // Forms under the tda app use a different list layout for the same data
                    // service entity.
                    if("tda".equals(this.getView().getFormShowParameter().getAppId()))
                    {
                        param.setBillFormId("tda_dataservice_layout");
                    }
                    if(EmptyUtil.isNoEmpty(jsonDataService.get("dataserviceid")))
                    {
                        // Preselects the component's current data service so the list opens on it.
                        param.setSelectedRow(Long.parseLong(jsonDataService.get("dataserviceid").toString()));
                    }
                    // The action id must match the one closedCallBack checks, or the selection is
                    // never returned.
                    param.setCloseCallBack(new CloseCallBack(this, "kded_dataservice"));
                    param.getCustomParams().put("bizmenu", bizMenu);
                    param.getCustomParams().put("biztheme", bizTheme);
                    this.getView().showForm(param);
                    // 本页面缓存事件，选择后回调时重建
                    getPageCache().put("selectDataservice_key", key);
                    getPageCache().put("selectDataservice_args", args);
                }  else {
                    // 回传选择的数据服务
                    jsonDataService.put("dataserviceid", dataServiceMap.get("dataserviceid"));
                    jsonDataService.put("dataservicename", dataServiceMap.get("dataservicename"));
                    jsonDataService.remove("dataset");
                    jsonOptionArray.add(jsonDataService);
                    // Clearing the map makes the next selectDataservice open the picker again.
                    dataServiceMap.clear();
                    // 设置控件数据
                    jsonDataDiagram.put("itemList",jsonOptionArray);
                    // A random suffix gives each reply a distinct invokeKey.
                    jsonDataDiagram.put("invokeKey", "selectDataservice/" + UUID.randomUUID());
                    customControl.setData(jsonDataDiagram);
                }
                break;
            case "invokeCustomEvent":
            case "clickcharts":
                try
                {
                    if (EmptyUtil.isEmpty(args))
                    {
                        // Returns instead of breaking; both leave the switch with no further work.
                        return;
                    }
                    String pluginName = null;
                    JSONObject fromHomeArgsObject = null;
                    JSONObject jsonArgs = JSONObject.parseObject(args);
                    // Two argument shapes are accepted: chart clicks wrap the parameters in
                    // content.param, while other callers put pluginname at the top level.
                    if (EmptyUtil.isNoEmpty(jsonArgs) && EmptyUtil.isNoEmpty(jsonArgs.get("content")))
                    {
                        // 组件传入的参数
                        fromHomeArgsObject = JSONObject.parseObject(args).getJSONObject("content").getJSONObject("param");
                        // 获取组件维护的数据服务
                        pluginName = fromHomeArgsObject.getString("pluginname");
                    }
                    else if (jsonArgs.containsKey("pluginname"))
                    {
                        pluginName = jsonArgs.getString("pluginname");
                    }
                    DynamicObject dataServiceDy = null;
                    String formid = null;
                    // pluginname is a gbs_dataservice id. Without it dataServiceDy stays null, and
                    // the plugin lookup further down fails and ends in the catch.
                    if (EmptyUtil.isNoEmpty(pluginName))
                    {
                        // 查询数据服务的分析类和穿透单据
                        dataServiceDy = QueryServiceHelper.queryOne("gbs_dataservice",
                                "id,plugin,tracebill", new QFilter("id", "=", Long.valueOf(pluginName)).toArray());
                        formid = dataServiceDy.getString("tracebill");
                    }
                    FormShowParameter showParameter = new FormShowParameter();
                    // A data service with a drill-through form opens that form, and its analysis
                    // class is not used.
                    if (EmptyUtil.isNoEmpty(formid))
                    {   // 打开数据服务配置的穿透单据
                        paramMap.put("dataServiceId", dataServiceDy.getLong("id"));
                        // The form's model type selects the show parameter: bill gives a list,
                        // report gives a report, and anything else keeps the plain
                        // FormShowParameter.
                        String modelType = FormMetadataCache.getFormConfig(formid).getModelType();
                        //单据、清单/列表
                        if ("bill".equals(modelType))
                        {
                            showParameter = new ListShowParameter();
                        } else if ("report".equals(modelType))
                        {
                            //报表
                            showParameter = new ReportShowParameter();
                        }
                        showParameter.setFormId(formid);
                        showParameter.setAppId(FormMetadataCache.getFormAppId(formid));
                        // Custom params are merged in order: click args, then the source view's
                        // params, then paramMap. A key present in more than one keeps the value
                        // put last.
                        showParameter.getCustomParams().putAll(JSONObject.parseObject(args));

                        IFormView formView = (IFormView) e.getSource();
                        FormShowParameter sourceShowParameter = formView.getFormShowParameter();
                        showParameter.getCustomParams().putAll(sourceShowParameter.getCustomParams());
                        showParameter.getCustomParams().putAll(paramMap);
                        // The drill-through form opens read-only in a new main tab, with the
                        // board's page id as mainpageid.
                        showParameter.setStatus(OperationStatus.VIEW);
                        // 在主页新标签页打开
                        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                        showParameter.setCustomParam("mainpageid", this.getView().getPageId());
                        this.getView().showForm(showParameter);
                        return;
                    }
                    IDataSnapExecute pluginInstance = null;
                    // 非移动端或非文本点击时，由数据服务的分析类打开报表
                    if (!isMobile || fromHomeArgsObject == null || !"textclick".equals(fromHomeArgsObject.get("data"))){
                        showParameter = new ReportShowParameter();
                        String plugin = dataServiceDy.getString("plugin");
                        // The analysis class is named in the data service record and is created by
                        // reflection with its no-arg constructor. A missing or
                        // non-IDataSnapExecute class throws and is logged by the catch.
                        pluginInstance = (IDataSnapExecute) Class.forName(plugin).newInstance();
                        showParameter.setFormId(pluginInstance.getShowFormId());
                        if(EmptyUtil.isNoEmpty(pluginInstance))
                        {
                            // 分析类是否要求按首页方式打开
                            Object refreshFromHome = InvokeCommonHelper.invokeMethod(pluginInstance, "refreshFromHome");
                            boolean fromMainHome = false;
                            IFormView eventView = (IFormView)e.getSource();
                            Control fromhometag = eventView.getControl("fromhome");
                            // The click counts as coming from the main home when the view has a
                            // fromhome control, is tda_newhome or tda_custom_home, or has
                            // pc_main_console as parent form.
                            if (fromhometag != null
                                    || (eventView != null && "tda_newhome".equals(eventView.getFormShowParameter().getFormId()))
                                    || (eventView != null && eventView.getFormShowParameter().getParentFormId() !=null && "pc_main_console".equals(eventView.getFormShowParameter().getParentFormId()))
                                    || (eventView != null && "tda_custom_home".equals(eventView.getFormShowParameter().getFormId())))
                            {
                                fromMainHome = true;
                            }
                            // 来自首页时标记home
                            if ((refreshFromHome != null && (Boolean)refreshFromHome) || fromMainHome){
                                showParameter.getCustomParams().put("home", Boolean.TRUE);
                            }
                            paramMap.put("mainpageid", this.getView().getPageId());
                            paramMap.put("fromhome", String.valueOf(fromMainHome));
                            // 由分析类更新显示参数
                            pluginInstance.updateShowFormParam(showParameter, fromHomeArgsObject, getPageCache(),paramMap);
                            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                            showParameter.setCustomParam("mainpageid", this.getView().getPageId());
                            this.getView().showForm(showParameter);
                        }
                        return;
                    }
                    // 移动端文本点击：取绑定的图表组件
                    String bindChart = fromHomeArgsObject.getString("bindchart");
                    DynamicObject bindChartDiagram = QueryServiceHelper.queryOne("gbs_diagram", "id,dataservice",
                            new QFilter("id", "=", Long.valueOf(bindChart)).toArray());
                    // 绑定图表的数据服务
                    if (bindChartDiagram != null && bindChartDiagram.getLong("dataservice") > 0L)
                    {
                        DynamicObject bindDataService = QueryServiceHelper.queryOne("gbs_dataservice",
                                "plugin", new QFilter("id", "=", bindChartDiagram.getLong("dataservice")).toArray());
                        String plugin = bindDataService.getString("plugin");
                        pluginInstance = (IDataSnapExecute) Class.forName(plugin).newInstance();
                        // 更新显示窗体参数
                        paramMap.put("mainpageid", this.getView().getPageId());
                        pluginInstance.updateShowFormParam(showParameter, fromHomeArgsObject, getPageCache(),paramMap);
                        // 由分析类构建显示参数
                        showParameter = (FormShowParameter)InvokeCommonHelper.invokeMethod(pluginInstance, "getFormShowParameter", fromHomeArgsObject, getPageCache(), paramMap,pcOrPhone(e));
                        showParameter.setCustomParam("mainpageid", this.getView().getPageId());
                        this.getView().showForm(showParameter);
                    }
                    return;
                }
                catch (Exception ex)
                {
                    // Any failure in the click branches, from a query, reflection or opening a
                    // form, is logged and nothing is shown.
                    logger.error(ex);
                }
            break;
        }
    }
    /**
     * Blocks the request thread before the board data is built. A page delaytime in milliseconds,
     * such as "800", gives an 800 ms sleep and skips the fixed wait. A non-numeric delaytime
     * throws NumberFormatException.
     */
    private static void waitLoadFrontScheme(String configtag, String delaytime)
    {
        // 按页面参数传入的延迟时间等待
        if (EmptyUtil.isNoEmpty(delaytime)) {
            long sleepTime = Long.parseLong(delaytime); // 毫秒
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException ex) {
                // An interrupt is rethrown unchecked, which aborts the init event.
                throw new RuntimeException(ex);
            }
            return;
        }
        // 指定大屏固定等待500毫秒
        if (waitList.contains(configtag)) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
    // 获取页面参数中的业务主题
    private static String getBizThemeFromUrl(CustomEventArgs e)
    {
        IFormView showFormView = (IFormView)e.getSource();
        FormShowParameter formShowParameter = showFormView.getFormShowParameter();
        return (String)formShowParameter.getCustomParams().get("biztheme");
    }
    /**
     * Returns the value of the first entry whose key equals itemKey, e.g.
     * [{"key":"configtag","value":"B1"}] gives "B1". If nothing matches, the result is "". Null
     * entries are skipped; non-object entries fail the cast.
     */
    private String getCustomControlConfigItem(JSONArray configItems, String itemKey)
    {
        if (EmptyUtil.isEmpty(itemKey)){
            return "";
        }
        String result = "";
        for (Object obj : configItems) {
            if (obj == null) {
                continue;
            }
            JSONObject jsonObject = (JSONObject)obj;
            String key = jsonObject.getString("key");
            if (itemKey.equals(key)) {
                result = jsonObject.getString("value");
                break;
            }
        }
        return result;
    }
    // 构建所选图表版本数据并执行数据服务
    private JSONObject getOptionSetData(JSONObject jsonArgs, String invokeKey, Boolean userConfigFlag, Map<String, Object> paramMap)
    {
        JSONObject jsonData = new JSONObject();
        JSONArray  idArray = (JSONArray) jsonArgs.get("ids");
        String  dataService = jsonArgs.get("pluginname").toString();
        List<String>  idList = JSON.parseArray(idArray.toJSONString(),String.class);
        QFilter[] qFilters = {new QFilter("id", "in", idList.stream().map(Long::parseLong).collect(Collectors.toList())),
                new QFilter("ispublish", "=", 1),new QFilter("enable","=","1")};
        ReportDesignControlHelper.buildDesignForOption(jsonData,qFilters,invokeKey,userConfigFlag);
        ReportDesignScheduleService service = new ReportDesignScheduleService();
        String[] dataServices = dataService.split(",");
        // pluginname such as "5,7" becomes [5, 7]. An empty part throws NumberFormatException
        // before the schedule runs.
        List<Long> dataServiceList = Arrays.asList(dataServices).stream().map(Long::valueOf).collect(Collectors.toList());
        return  service.batchRunDesignSchedule(dataServiceList,paramMap,jsonData);
    }
    private String substringEventName(String eventName)
    {
        // Only the text before the first '/' is kept; names without '/' or empty names are
        // returned unchanged.
        return (EmptyUtil.isNoEmpty(eventName) && eventName.contains("/")) ? eventName.substring(0, eventName.indexOf("/")) : eventName;
    }
    private String showConfirmForSelectConfigMsg()
    {
        return ResManager.loadKDString("查询不到该大屏标识，请检查输入内容。", "ReportDesignerControlPlugin_1", "bd-gbs-plugin", new Object[0]);
    }

    private String showConfirmForSucessMsg()
    {
        return ResManager.loadKDString("保存成功。", "ReportDesignerControlPlugin_2", "bd-gbs-plugin", new Object[0]);
    }

    private String showConfirmForSucessEditOptionMsg()
    {
        return ResManager.loadKDString("图表版本新增成功。", "ReportDesignerControlPlugin_3", "bd-gbs-plugin", new Object[0]);
    }

    private String showConfirmForConfigWarnMsg()
    {
        return ResManager.loadKDString("请输入大屏标识。", "ReportDesignerControlPlugin_4", "bd-gbs-plugin", new Object[0]);
    }
    // 将大屏组件数据同步到分布式缓存，供gpt分析使用
    private void syncDataSourceForDistributeCache(JSONObject jsonSyncObject)
    {
        List<GptAnlsDiaGramProp> gptAnlsDiaGramList = new ArrayList<>();
        // isInit is a flag, not a diagram id, so it is removed before the keys are read.
        jsonSyncObject.remove("isInit");
        List<String> stringKeyList =  jsonSyncObject.keySet().stream().collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(stringKeyList))
        {
            try
            {
                // Only the first key is used for the lookup, so all keys are assumed to belong to
                // one board. A non-numeric key or a missing diagram or board throws and is logged,
                // and nothing is cached.
                Long id = Long.parseLong(stringKeyList.get(0));
                Long userid = RequestContext.get().getCurrUserId();
                QFilter[] qIdFilters = {new QFilter("id", "in", id),new QFilter("enable","=","1")};
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("gbs_diagram",
                        "id, billno" , qIdFilters);
                String billno = (String)dynamicObject.get("billno");
                QFilter[] qNoFilters = {new QFilter("billno", "in", billno ),new QFilter("enable","=","1")};
                DynamicObject largeboard = BusinessDataServiceHelper.loadSingle("gbs_largeboard",
                        "id, name" , qNoFilters);
                for (String key : stringKeyList)
                {
                    // Empty component values are skipped. Each remaining value has its dataset
                    // normalised to an array before it is deserialised, and only name, type,
                    // category and dataset are kept.
                    if (EmptyUtil.isNoEmpty(jsonSyncObject.get(key)))
                    {
                        // 转换成GptAnlsDiaGramProp对象
                        JSONObject jsonObject = checkAndStructureJsonSyncObject((JSONObject)jsonSyncObject.get(key));
                        PeportDesignerSyncVOProp designerSyncVO =
                                SerializationUtils.fromJsonString(String.valueOf(jsonObject), PeportDesignerSyncVOProp.class);
                        GptAnlsDiaGramProp gptDiaGram = new GptAnlsDiaGramProp();
                        gptDiaGram.setName(designerSyncVO.getName());
                        gptDiaGram.setType(designerSyncVO.getType());
                        gptDiaGram.setCategory(designerSyncVO.getCategory());
                        gptDiaGram.setDataset(designerSyncVO.getDataset());
                        gptAnlsDiaGramList.add(gptDiaGram);
                    }
                }

                // key为当前用户id+大屏编码
                String key = userid + billno ;
                if (EmptyUtil.isNoEmpty(gptAnlsDiaGramList))
                {
                    // The list is cached only when at least one component had data. Otherwise the
                    // cache is left unchanged and only a log line is written.
                    AppCache.get("tda").put(key, gptAnlsDiaGramList);
                    String title = largeboard.getString("name");
                    AppCache.get("tda").put(key + "title",title);
                    logger.info("key = " + key + "; title = " + title +"; gpt data = " + SerializationUtils.toJsonString(gptAnlsDiaGramList));
                }
                else
                {
                    logger.info("key = " + key + "; gpt no data");
                }
            }
            catch (Exception exception)
            {
                logger.error(ExceptionUtils.getExceptionStackTraceMessage(exception));
            }
        }
    }
    // dataset为字符串时包装成数组
    private JSONObject checkAndStructureJsonSyncObject(JSONObject jsonObject) {
        Object dataset = jsonObject.get("dataset");
        JSONArray jsonArrayNew = new JSONArray();
        if(dataset instanceof JSONArray)
        {
            jsonArrayNew = (JSONArray)dataset;
        } else if (dataset instanceof String)
        {
            JSONObject object = new JSONObject();
            object.put("source",dataset);
            jsonArrayNew.add(object);
        }
        jsonObject.put("dataset",jsonArrayNew);
        return jsonObject;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // 数据服务选择返回后再次触发selectDataservice
        if (EmptyUtil.isNoEmpty(event.getActionId()) && event.getActionId().equals("kded_dataservice")) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) event.getReturnData();
            if (EmptyUtil.isNoEmpty(rows)) {
                // Only the first selected row is used. Closing without a selection leaves the map
                // empty and does nothing.
                dataServiceMap.put("dataserviceid", rows.get(0).getPrimaryKeyValue().toString());
                dataServiceMap.put("dataservicename", rows.get(0).getName());
                // The stored key and args re-create the original selectDataservice event. The now
                // non-empty map makes that call take the return branch.
                if (EmptyUtil.isNoEmpty(getPageCache().get("selectDataservice_args"))) {
                    customEvent(new CustomEventArgs(getView(), getPageCache().get("selectDataservice_key"), "selectDataservice",
                            getPageCache().get("selectDataservice_args")));
                }
            }
        }
    }

    /**
     * Returns true when the page parameter isMobile is exactly "true". Otherwise it checks the
     * request's user agent, and a null agent gives false.
     */
    public boolean pcOrPhone(CustomEventArgs e) {
        IFormView showFormView = (IFormView)e.getSource();
        FormShowParameter formShowParameter = showFormView.getFormShowParameter();
        String isMobile = (String)formShowParameter.getCustomParams().get("isMobile");
        if ("true".equals(isMobile))
        {
            return true;
        }
        RequestContext rc = RequestContext.get();
        String client = rc.getClient();
        String userAgent = rc.getUserAgent();
        logger.info("pcOrPhone user: " + client + " requesHeader: " + userAgent);
        // 判断是否来源于移动设备访问
        if (userAgent == null)
        {
            return false;
        }
        userAgent = userAgent.toLowerCase();
        for (String device : DEVICE_ARRAY)
        {
            // The ipad test runs before the first device token, so an agent containing "ipad" is
            // treated as desktop even if it also contains "mobile". Both tests use indexOf > 0, so
            // a token only counts after the first character.
            if (userAgent.indexOf("ipad") > 0)
            {
                return false;
            }
            if (userAgent.indexOf(device) > 0)
            {
                return true;
            }
        }
        return false;
    }
}
