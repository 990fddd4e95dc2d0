/*
 * Runs a portal grid card that draws one or more flow schemes as a graph in a custom control and
 * lets the user add, reorder, edit and refresh them. The card's saved config map keeps the schemes
 * as a comma-separated id list under the flowids key. refreshCard reads that list, sets panel
 * visibility through updateControlVisible, loads the graph config and pushes it to the control
 * tagged with the page's global id. Toolbar clicks open modal forms whose close callbacks rewrite
 * the id list and refresh again. Graph events from the control either remember the active flow in
 * the main view's page cache, keyed by app id, or open the clicked node's target.
 */
package kd.bd.gbs.plugin.flowcard.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.gbs.core.flow.business.BusinessFlowCardServiceHelper;
import kd.bd.gbs.core.flow.common.Enum.FlowCardJumpTypeEnum;
import kd.bd.gbs.core.flow.common.Enum.FlowCardMethodTypeEnum;
import kd.bd.gbs.core.flow.common.Enum.FlowCardOpenTypeEnum;
import kd.bd.gbs.core.flow.common.util.FlowCardFormUtil;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.GridCardPlugin;
import kd.bos.portal.service.factory.MenuModeFactory;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * The card config map read by getAllConfigMap and written by updateAllConfigMap is the only
 * persisted state; everything else lives in the page caches.
 */
public class FlowCardViewPlugin extends GridCardPlugin{

    /**
     * Clickable toolbar keys registered in registerListener; each has a matching panel below that
     * updateControlVisible shows or hides.
     */
    private static final String BAR_EDIT = "editbar";
    private static final String BAR_SORT = "sortbar";
    private static final String BAR_ADDFLOW = "addflowbar";
    private static final String BAR_REFRESH = "refreshbar";

    private static final String PANEL_EDIT = "editpanel";
    private static final String PANEL_SORT = "sortpanel";
    private static final String PANEL_ADDFLOW = "addpanel";
    private static final String PANEL_REFRESH = "refreshpanel";

    private static final String BAR_FIRSTADDFLOW = "firstaddflowbar";

    /**
     * Suffix of the page-cache key built in showEditForm from flow id and user id, marking that
     * this page already holds the edit lock.
     */
    private static final String IS_LOCKED = "isLocked";

    /**
     * Shown instead of the custom panel when the card has no flows yet.
     */
    private static final String PANE_ADDFLOW = "addflowpanel";

    private static final String PANE_CUSTOMPANEL = "custompanel";

    private static final String KEY_FLOWIDS = "flowids";
    private static final String KEY_EDIT_BACK = "editback";
    private static final String KEY_SELECTFLOW_BACK = "selectflowback";
    private static final String KEY_SORTFLOW_BACK = "sortflowback";
    /**
     * Stored in the main view's page cache with an app id prefix, so cards on different app pages
     * keep separate active flows.
     */
    private static final String KEY_CRTFLOWID = "crtflowid";
    /**
     * Identifies this card's custom control in FlowCardFormUtil calls; created once per page in
     * initialize.
     */
    private static final String KEY_GLOBALID = "globalid";

    /**
     * Per-page prefix for page ids of list tabs opened from graph nodes, so repeated clicks find
     * the same tab.
     */
    private static final String KEY_JUMPPAGE = "jumppagekey";

    /**
     * Cached as the text "true" or "false"; updateControlVisible parses it back and
     * showFlowSchemeList forwards it to the selection list.
     */
    private static final String KEY_ISADMIN = "isadmin";

    /**
     * One of the two parent ids that getAppHomeId offers when testing whether a form is an app
     * home page.
     */
    private static final String ID_APPHOME = "/8T+06O/GOEH";

    private static final Log logger = LogFactory.getLog(FlowCardViewPlugin.class);

    /**
     * The page cache keeps these values across requests of the same page, so the admin check and
     * the global id are worked out only on the first call.
     */
    public void initialize() {
        String isAdmin = getPageCache().get(KEY_ISADMIN);
        if (isAdmin == null) {
            getPageCache().put(KEY_ISADMIN, String.valueOf(PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId())));
        }
        String globalId = getPageCache().get(KEY_GLOBALID);
        if (StringUtils.isEmpty(globalId)) {
            // A millisecond timestamp is used as the id and stays fixed for the life of the page.
            globalId = String.valueOf(System.currentTimeMillis());
            getPageCache().put(KEY_GLOBALID, globalId);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the bars take clicks; the panels around them are used just for visibility.
        this.addClickListeners(new String[]{BAR_EDIT, BAR_SORT, BAR_ADDFLOW, BAR_FIRSTADDFLOW, BAR_REFRESH});
    }

    /**
     * Visibility is updated before the empty check, so a card with no flows still switches to the
     * add panel.
     */
    protected void refreshCard(Map<String, String> allConfigMap) {
        String flowIdStr = allConfigMap.get(KEY_FLOWIDS);
        updateControlVisible(flowIdStr);
        if(StringUtils.isEmpty(flowIdStr)){
            return;
        }
        // The id list must be plain decimal longs separated by commas, as closedCallBack writes
        // it; "12,34" becomes [12, 34].
        List<Long> flowIdList = new ArrayList<>(16);
        for(String flowId : flowIdStr.split(",")){
            flowIdList.add(Long.parseLong(flowId));
        }
        Map<String, Object> userThemeNumAndVerNew = UserServiceHelper.getUserThemeNumAndVerNew(RequestContext.get().getCurrUserId());
        // The user's theme color is passed to the graph so it matches the portal theme.
        String colorStr = (String) userThemeNumAndVerNew.get("color");
        JSONArray configArray = BusinessFlowCardServiceHelper.getFlowConfigArray(flowIdList);
        // When no config comes back, no INITGRAPH call is made.
        if(configArray != null && configArray.size() > 0){
            JSONObject configData = new JSONObject().fluentPut("graphData", configArray).fluentPut("openType", FlowCardOpenTypeEnum.VIEW.getOpenType()).fluentPut("theme",colorStr);
            String appId = getView().getFormShowParameter().getAppId();
            // The same "home" fallback is used in customEvent, closedCallBack and showEditForm, so
            // all of them read and write one cache key.
            if (StringUtils.isEmpty(appId)) {
                appId = "home";
            }
            String crtFlowId = getView().getMainView().getPageCache().get(appId + "_" + KEY_CRTFLOWID);
            if(!StringUtils.isEmpty(crtFlowId)) {
                // Restores the flow the user last selected, as recorded by the changeLabel event.
                configData.fluentPut("activeId", crtFlowId);
            }
            FlowCardFormUtil.setDataToCustomCtl(this.getView(), getGlobalId(), FlowCardMethodTypeEnum.INITGRAPH, configData, null, true, null);
        }
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String key = e.getKey();
        if ("cusflow".equals(key)) {
            String eventName = e.getEventName();
            String eventArgs = e.getEventArgs();
            JSONObject argsJson = new JSONObject();
            if(StringUtils.isNotBlank(eventArgs)){
                argsJson = SerializationUtils.fromJsonString(eventArgs, JSONObject.class);
            }
            // changeLabel records the flow whose label is now shown, which refreshCard and
            // showEditForm later read.
            if(eventName.equals("changeLabel")){
                String flowId = argsJson.getString("id");
                String appId = getView().getFormShowParameter().getAppId();
                if (StringUtils.isEmpty(appId)) {
                    appId = "home";
                }
                getView().getMainView().getPageCache().put(appId + "_" + KEY_CRTFLOWID, flowId);
            }else if(eventName.equals("clickNode")){
                doJumpForm(argsJson);
            }
        }
    }

    /**
     * The key is empty when the source is not a Control, so no branch matches.
     */
    public void click(EventObject e) {
        Object source = e.getSource();
        String key = source instanceof Control ? ((Control)source).getKey() : "";
        if(BAR_EDIT.equals(key)) {
            showEditForm();
        }else if(BAR_FIRSTADDFLOW.equals(key) || BAR_ADDFLOW.equals(key)){
            showFlowSchemeList();
        }else if(BAR_SORT.equals(key)){
            // The sort form gets the current id string and returns the reordered string to
            // closedCallBack under KEY_SORTFLOW_BACK.
            String flowIdStr = getAllConfigMap().get(KEY_FLOWIDS);
            //排序
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("gbs_flowsort");
            Map<String, Object> customParam = showParameter.getCustomParams();
            customParam.put(KEY_FLOWIDS, flowIdStr);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, KEY_SORTFLOW_BACK));
            // 表单弹出
            getView().showForm(showParameter);
        }else if(BAR_REFRESH.equals(key)){
            refreshCard(getAllConfigMap());
        }
    }

    /**
     * Opens the scheme list through the F7 form as a multi-select modal; rows already on the card
     * come preselected, so confirming returns the full new set, not just additions.
     */
    private void showFlowSchemeList(){
        // 获取原始弹窗列表界面
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("gbs_flowscheme", false);
        listShowParameter.setCaption(ResManager.loadKDString("应用流程导航库","FlowCardViewPlugin_0","bd-gbs-plugin"));
        // 设置F7列表选单元素据包
        listShowParameter.setFormId("gbs_addflow_f7");

        listShowParameter.setMultiSelect(true);

        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCustomParam("nolink", true);
        listShowParameter.setCustomParam(KEY_ISADMIN, getPageCache().get(KEY_ISADMIN));

        Map<String, String> cardConfigMap = getAllConfigMap();
        String flowIdStr = cardConfigMap.get(KEY_FLOWIDS);
        // For "5,9" the preselected rows are {5L, 9L}.
        if(StringUtils.isNotEmpty(flowIdStr)){
            String[] flowStrArr = flowIdStr.split(",");
            Long[] flowIdArr = new Long[flowStrArr.length];
            for(int i=0;i<flowStrArr.length;i++){
                flowIdArr[i] = Long.parseLong(flowStrArr[i]);
            }
            listShowParameter.setSelectedRows(flowIdArr);
        }
        listShowParameter.setCloseCallBack(new CloseCallBack(this, KEY_SELECTFLOW_BACK));
        // 显示该列表
        getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if(KEY_SELECTFLOW_BACK.equals(actionId)){
            Object returnData = closedCallBackEvent.getReturnData();
            // Any return that is not a row collection, or an empty one, leaves the card as it is.
            if(!(returnData instanceof ListSelectedRowCollection)){
                return;
            }
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)returnData;
            if(selectedRows.isEmpty()){
                return;
            }
            // With exactly one flow chosen the card title takes that flow's name, and the full
            // localized name is kept in the config as the text of its locale entry set.
            if(selectedRows.size() == 1){
                //只选一个流程时更新标题
                Label title = getControl("title");
                title.setText(selectedRows.get(0).getName());
                DynamicObject flowDym = BusinessDataServiceHelper.loadSingle("gbs_flowscheme", "name", new QFilter("id", "=", selectedRows.get(0).getPrimaryKeyValue()).toArray());
                // If the scheme cannot be loaded, the method returns before the id list is saved,
                // so the whole selection is dropped.
                if(flowDym == null){
                    return;
                }
                OrmLocaleValue nameValue = (OrmLocaleValue) flowDym.get("name");
                String cardTitleLocaleStr = nameValue.entrySet().toString();
                Map<String, String> cardInfo = getAllConfigMap();
                cardInfo.put("cardtitle", cardTitleLocaleStr);

                getPageCache().put("cardTitleMapEntry", cardTitleLocaleStr);
                updateAllConfigMap(cardInfo);
            }
            // Ids are joined in selection order; rows 3 and 7 give "3,7".
            StringBuilder flowIdSb = new StringBuilder();
            for(ListSelectedRow listSelectedRow : selectedRows){
                String newFlowId = String.valueOf(listSelectedRow.getPrimaryKeyValue());
                if(flowIdSb.length() < 1){
                    flowIdSb.append(newFlowId);
                }else{
                    flowIdSb.append(',').append(newFlowId);
                }
            }
            // An active flow that is no longer on the card is forgotten.
            String appId = getView().getFormShowParameter().getAppId();
            if (StringUtils.isEmpty(appId)) {
                appId = "home";
            }
            String crtFlowId = getView().getMainView().getPageCache().get(appId + "_" + KEY_CRTFLOWID);
            // Both sides are wrapped in commas to avoid partial matches: active id "1" against
            // list "12,3" tests ",12,3," for ",1," and finds no match, so the entry is removed.
            if(!StringUtils.isEmpty(crtFlowId) && !("," + flowIdSb + ",").contains("," + crtFlowId + ",")){
                getView().getMainView().getPageCache().remove(appId + "_" + KEY_CRTFLOWID);
            }
            // The config is saved before refreshCard so the stored id list and the drawn graph
            // agree.
            Map<String, String> cardConfigMap = this.getAllConfigMap();
            cardConfigMap.put(KEY_FLOWIDS, flowIdSb.toString());
            this.updateAllConfigMap(cardConfigMap);
            this.refreshCard(cardConfigMap);
        }else if(KEY_SORTFLOW_BACK.equals(actionId)){
            Object returnData = closedCallBackEvent.getReturnData();
            // A null return leaves the card unchanged; otherwise the string replaces the id list
            // whole.
            if(returnData == null){
                return;
            }
            String flowIdStr = (String)returnData;
            Map<String, String> cardConfigMap = this.getAllConfigMap();
            cardConfigMap.put(KEY_FLOWIDS, flowIdStr);
            this.updateAllConfigMap(cardConfigMap);
            this.refreshCard(cardConfigMap);
        }else if(KEY_EDIT_BACK.equals(actionId)){
            // The editor changes the scheme itself, not the id list, so only the graph is
            // reloaded.
            this.refreshCard(getAllConfigMap());
        }
    }

    /**
     * Hides all four action panels first, then turns back on only those that fit the current mode
     * and flow count.
     */
    private void updateControlVisible(String flowIdStr){
        getView().setVisible(false, PANEL_SORT);
        getView().setVisible(false, PANEL_ADDFLOW);
        getView().setVisible(false, PANEL_EDIT);
        getView().setVisible(false, PANEL_REFRESH);

        //控制添加面板是否可见
        if(StringUtils.isEmpty(flowIdStr)){
            //如果流程为空，则显示添加面板
            getView().setVisible(true, PANE_ADDFLOW);
            getView().setVisible(false, PANE_CUSTOMPANEL);
        }else{
            //如果流程不为空，则显示自定义面板
            getView().setVisible(true, PANE_CUSTOMPANEL);
            getView().setVisible(false, PANE_ADDFLOW);
        }
        // In design mode a card with flows shows add, edit for admins only, and sort when there is
        // more than one flow; "4,8" shows sort, "4" does not.
        if(this.isDesignMode()){
            //流程为空则不显示操作图标
            if(StringUtils.isEmpty(flowIdStr)){
                return;
            }
            //否则显示添加面板
            getView().setVisible(true, PANEL_ADDFLOW);
            //管理员显示编辑图标
            if(Boolean.parseBoolean(getPageCache().get(KEY_ISADMIN))){
                getView().setVisible(true, PANEL_EDIT);
            }
            //流程多于一个则显示排序图标
            String[] flowIdArr = flowIdStr.split(",");
            if(flowIdArr.length > 1){
                getView().setVisible(true, PANEL_SORT);
            }
        }else{
            //显示刷新图标
            getView().setVisible(true, PANEL_REFRESH);
            if(StringUtils.isEmpty(flowIdStr)){
                getView().setVisible(false, PANE_ADDFLOW);
                getView().setVisible(false, PANE_CUSTOMPANEL);
            }
        }
    }

    /**
     * Edits the active flow, or the first id on the card when none is active; with flowids "7,2"
     * and no active flow, scheme 7 opens.
     */
    private void showEditForm() {
        String appId = getView().getFormShowParameter().getAppId();
        if (StringUtils.isEmpty(appId)) {
            appId = "home";
        }
        String crtFlowId = getView().getMainView().getPageCache().get(appId + "_" + KEY_CRTFLOWID);
        if(StringUtils.isEmpty(crtFlowId)){
            String[] flowIdArr = getAllConfigMap().get(KEY_FLOWIDS).split(",");
            crtFlowId = flowIdArr[0];
        }
        DynamicObject schemeDym = QueryServiceHelper.queryOne("gbs_flowscheme", "id,ispreset,number", new QFilter("id", "=", Long.parseLong(crtFlowId)).toArray());
        // A scheme deleted since it was put on the card opens no editor.
        if(schemeDym == null){
            return;
        }
        // Preset schemes skip locking and are opened with ispreset set so the editor can treat
        // them apart.
        boolean isPreSet = schemeDym.getBoolean("ispreset");
        String flowNum = schemeDym.getString("number");
        // 获取当前登录用户id
        long currentUserId = UserServiceHelper.getCurrentUserId();
        // 通过缓存判断，用户是否点过编辑
        String lockKey = crtFlowId + currentUserId + IS_LOCKED;
        String isLocked = getView().getPageCache().get(lockKey);
        // 没点过编辑，并且未预置才能加锁
        if (!"1".equals(isLocked) && !isPreSet) {
            MutexLockInfo metexLockInfo = new MutexLockInfo(crtFlowId, flowNum,
                    "default_netctrl", "gbs_flowscheme", "modify",
                    true, "default");
            // 使用自动关闭的对象，使用完自动释放锁，否则要手动释放锁
            try (DataMutex dataMutex = DataMutex.create();) {
                // 申请锁，判断锁是否可用
                boolean isMutexLocked = dataMutex.require(metexLockInfo);
                if (isMutexLocked) {
                    getView().getPageCache().put(lockKey, "1");
                } else {
                    // 其他人正在编辑，提示
                    Map<String, String> lockInfo = dataMutex.getLockInfo(crtFlowId,"default_netctrl","gbs_flowscheme");
                    // When no lock info comes back, the method goes on and opens the editor.
                    if(lockInfo != null && !lockInfo.isEmpty()){
                        MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_user");
                        // The holder's name is read from the user cache and stays blank when the
                        // user is not cached.
                        long userId = Long.parseLong(lockInfo.get("userid"));
                        String personName = "";
                        Map<Object, DynamicObject> cacheUserObjs = BusinessDataReader.loadFromCache(new Object[]{userId}, dt);
                        DynamicObject userObj = cacheUserObjs.get(userId);
                        if(userObj != null){
                            personName = userObj.getString("name");
                        }
                        String errMsg = ResManager.loadKDString("%1$s：%2$s正在PC端编辑该记录，请稍后再试或联系系统管理员。","FlowSchemeListPlugin_4", "bd-gbs-plugin", new Object[]{flowNum, personName});
                        getView().showErrorNotification(errMsg);
                        return;
                    }
                }
            } catch (IOException e) {
                throw new KDBizException(String.format(ResManager.loadKDString("申请互斥锁出错:%1$s", "FlowSchemeListPlugin_5",
                        "bd-gbs-plugin", new Object[0]), e.getMessage()));
            }
        }
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("gbs_flowedit");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("flowid", Long.parseLong(crtFlowId));
        fsp.setCustomParam("ispreset", isPreSet);
        fsp.setCloseCallBack(new CloseCallBack(this, KEY_EDIT_BACK));
        getView().showForm(fsp);
    }

    /**
     * Opens the target of a clicked graph node; the jump type picks the path, and formId holds a
     * menu target, a URL or a form number depending on that type.
     */
    private void doJumpForm(JSONObject argsJson) {
        String jumpType = argsJson.getString("jumpType");
        String formId = argsJson.getString("formId");
        String cusParam = argsJson.getString("cusParam");
        if(jumpType.equals(FlowCardJumpTypeEnum.APP.getJumpType())){
            String appId = argsJson.getString("appId");

            AppInfo app = AppMetadataCache.getAppInfo(appId);
            if (app == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("应用”%s“不存在。", "FlowCardViewPlugin_1", "bd-gbs-plugin", new Object[0]), appId));
            }
            OpenPageUtils.openMenu(this.getView(), formId, appId);
        }else if(jumpType.equals(FlowCardJumpTypeEnum.LINK.getJumpType())){
            // For link nodes formId holds the URL to open.
            this.getView().openUrl(formId);
        }else{
            logger.info("处理非菜单节点跳转开始...");
            // Other targets resolve their app from the form's business app number.
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            AppInfo appInfo = AppMetadataCache.getAppInfo(formConfig.getBizAppNumber());
            String appNum = appInfo.getAppId();

            // Without tile menu mode the app is opened first and the page goes into its
            // "_submaintab_" tab as a main new tab page; with it, the page opens in "tabap" as a
            // new tab page.
            boolean tileMenuModeEnable = MenuModeFactory.tileMenuModeEnable();
            String targetKey = !tileMenuModeEnable ? "_submaintab_" : "tabap";
            ShowType showType = !tileMenuModeEnable ? ShowType.MainNewTabPage : ShowType.NewTabPage;
            if (!tileMenuModeEnable) {
                logger.info("处理打开应用，应用id：" + appNum);
                OpenPageUtils.openApp(appNum, null, null, getView());
            }
            logger.info("处理打开表单，表单类型：" + jumpType + "表单id" + formId);
            if(jumpType.equals(FlowCardJumpTypeEnum.REPORT.getJumpType())){
                ReportShowParameter rsp = new ReportShowParameter();
                rsp.setFormId(formId);
                rsp.setAppId(appNum);
                rsp.getOpenStyle().setShowType(showType);
                rsp.getOpenStyle().setTargetKey(targetKey);
                getView().showForm(rsp);
            }else if(jumpType.equals(FlowCardJumpTypeEnum.OTHER.getJumpType())){
                //查询表单是否为应用首页
                QFilter appQ = new QFilter("number", "=", formId);
                appQ.and("parentid", "in", getAppHomeId());
                boolean isAppHome = QueryServiceHelper.exists("bos_formmeta", appQ.toArray());
                if(!isAppHome) {
                    FormShowParameter fsp = new FormShowParameter();
                    fsp.setFormId(formId);
                    fsp.setAppId(appNum);
                    fsp.getOpenStyle().setShowType(showType);
                    fsp.getOpenStyle().setTargetKey(targetKey);
                    if (!StringUtils.isEmpty(cusParam)) {
                        Map<String, Object> paramMap = new HashMap<>(16);
                        // The node's custom parameter is passed under flow_cusparam for the opened
                        // form to read.
                        paramMap.put("flow_cusparam", cusParam);
                        fsp.setCustomParams(paramMap);
                    }
                    getView().showForm(fsp);
                }else{
                    //如果是应用首页，找到首页的标签页，选中他
                    String appPageId = appNum + getView().getMainView().getPageId();
                    IFormView appView = getView().getView(appPageId);
                    if (appView != null) {
                        Tab tab = appView.getControl("_submaintab_");
                        if (tab != null) {
                            tab.activeTab("appmiantab");
                        }
                        //刷新表单
                        getView().sendFormAction(appView);
                    }
                }
            }else{
                // List pages get the page id "<jump key>_<formId>", so a second click on the same
                // node finds the open tab, activates it and refreshes it instead of opening
                // another.
                String jumpPageKey = getPageCache().get(KEY_JUMPPAGE);
                if(StringUtils.isEmpty(jumpPageKey)){
                    jumpPageKey = String.valueOf(System.currentTimeMillis());
                    getPageCache().put(KEY_JUMPPAGE, jumpPageKey);
                }
                String formPageId = jumpPageKey + "_" + formId;
                IFormView viewNoPlugin = getView().getViewNoPlugin(formPageId);
                if(viewNoPlugin == null){
                    ListShowParameter listShowParameter = new ListShowParameter();
                    listShowParameter.setBillFormId(formId);
                    //这个pageid是标签页唯一标记，不然容易互串
                    listShowParameter.setPageId(formPageId);
                    listShowParameter.setAppId(appNum);
                    listShowParameter.getOpenStyle().setShowType(showType);
                    listShowParameter.getOpenStyle().setTargetKey(targetKey);
                    if (!StringUtils.isEmpty(cusParam)) {
                        Map<String, Object> paramMap = new HashMap<>(16);
                        paramMap.put("flow_cusparam", cusParam);
                        listShowParameter.setCustomParams(paramMap);
                    }
                    getView().showForm(listShowParameter);
                }else{
                    //激活表单
                    viewNoPlugin.activate();
                    //刷新表单
                    getView().sendFormAction(viewNoPlugin);
                }
            }
        }
    }

    /**
     * Returns a new set each call holding the two fixed parent ids used by the home-page query in
     * doJumpForm.
     */
    private Set<String> getAppHomeId(){
        Set<String> appHomeIdSet = new HashSet<>(16);
        appHomeIdSet.add(ID_APPHOME);
        appHomeIdSet.add("ccd20bac000001ac");
        return appHomeIdSet;
    }

    /**
     * Returns the id stored by initialize, or null if initialize has not run for this page.
     */
    private String getGlobalId(){
        return getPageCache().get(KEY_GLOBALID);
    }
}
