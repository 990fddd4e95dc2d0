/*
 * Drives an initialization home page, treating any record in ricc_initcheck as proof that
 * initialization is finished. After binding, that check decides whether the step panel with its
 * start button or the finished view is shown. The start-init toolbar item rechecks the record and
 * requires an admin user and a ricc_initconfig record. If ricc_destaccount has no record, it first
 * asks for confirmation through a message box and only then writes the ricc_initcheck record.
 * Clicking one of the four step labels opens the matching form in a new main tab, with a page id
 * built from the "ricc" app menus.
 */
package kd.bd.gbs.plugin.imsc.ricc.form.other;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 初始化首页插件
 *
 */
public class HomePagePlugin extends AbstractFormPlugin {
    /**
     * Clicking HIDE_VECTOR_KEY hides itself and the step panel and shows SHOW_VECTOR_KEY; clicking
     * SHOW_VECTOR_KEY reverses that.
     */
    private static final String HIDE_VECTOR_KEY = "hidevectorap";
    private static final String SHOW_VECTOR_KEY = "showvectorap";
    private static final String INIT_STEP_PANEL = "initsteppanelap";
    private static final String START_INIT_BTN = "startinit";
    private static final String BEFORE_OPERATE_TIPS = "beforeoperatetips";
    private static final String AFTER_OPERATE_TIPS = "afteroperatetips";
    private static final String PARAMS_SETTING = "paramssetting";
    private static final String THIRD_APPLY = "thirdapply";
    private static final String CONN_DATACENTER = "conndatacenter";
    private static final String SYSN_SCHEME_SETTING = "sysnschemesetting";

    /**
     * Entity and form ids; the existence of any row in RICC_INITCHECK is the single marker of a
     * finished initialization.
     */
    private static final String RICC_INITCHECK = "ricc_initcheck";
    private static final String RICC_INITCONFIG = "ricc_initconfig";
    private static final String OPEN_API_RDAPPS = "third_app";
    private static final String RICC_SCHEMECONFIG = "ricc_schemeconfig";
    private static final String RICC_DESTACCOUNT = "ricc_destaccount";

    /**
     * Passed to the confirm box and compared in confirmCallBack, so only that box's answer can
     * trigger a save.
     */
    private static final String DATACENTRE_CALLBACKID = "dataCenterCallbackId";

    @Override
    public void registerListener(EventObject e) {
        // Without these registrations, click receives nothing from the two icon buttons or the
        // four step labels; toolbar items go to itemClick instead.
        super.registerListener(e);
        Button hideVectorIcon = getControl(HIDE_VECTOR_KEY);
        Button showVectorIcon = getControl(SHOW_VECTOR_KEY);
        hideVectorIcon.addClickListener(this);
        showVectorIcon.addClickListener(this);

        Label paramssetting = getControl(PARAMS_SETTING);
        paramssetting.addClickListener(this);
        Label thirdApply = getControl(THIRD_APPLY);
        thirdApply.addClickListener(this);
        Label connDataCenter = getControl(CONN_DATACENTER);
        connDataCenter.addClickListener(this);
        Label sysnSchemeSetting = getControl(SYSN_SCHEME_SETTING);
        sysnSchemeSetting.addClickListener(this);
        addItemClickListeners("toolbar");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // A null operateKey takes the full-switch branch of setVisible, so the finished view and
        // the step view are mutually exclusive from the first render.
        boolean hasFinishedInit = this.hasDataCheck(RICC_INITCHECK);
        this.setVisible(hasFinishedInit,null);
    }

    /**
     * 设置初始化步骤的描述信息。
     *
     */
    private void setInitStepsDec() {
        // 加载参数设置的描述信息
        String paramsSettingDec1 = "\n" + ResManager.loadKDString("★必须设置", "HomePagePlugin_13", "bd-gbs-plugin");
        String paramsSettingDec2 = ResManager.loadKDString("参数设置是实施配置中心权限和业务控制的基础，调整环境类型和传输控制等参数后点击保存完成当前环境初始化。", "HomePagePlugin_14", "bd-gbs-plugin");
        // Each step fills a ...dec1 field with a requirement line starting with a newline and a
        // ...dec2 field with an explanation.
        getModel().setValue("paramssettingdec1", paramsSettingDec1);
        getModel().setValue("paramssettingdec2", paramsSettingDec2);

        // 加载第三方应用传输的描述信息
        String thirdApplyDec1 = "\n" + ResManager.loadKDString("☆按需设置，在线传输需设置。","HomePagePlugin_15", "bd-gbs-plugin");
        // Two resource strings are joined with "\r" into one field.
        String thirdApplyDec2 = ResManager.loadKDString("在线传输需在目标数据中心环境（非当前环境）启用。","HomePagePlugin_16", "bd-gbs-plugin") + "\r" + ResManager.loadKDString("在线传输需要在目标数据中心（非当前环境）完成初始化。", "HomePagePlugin_17", "bd-gbs-plugin");
        getModel().setValue("thirdapplydec1", thirdApplyDec1);
        getModel().setValue("thirdapplydec2", thirdApplyDec2);

        // 加载连接数据中心的描述信息
        String connDataCenterDec1 = "\n" + ResManager.loadKDString("☆按需设置，在线传输需设置。","HomePagePlugin_15", "bd-gbs-plugin");
        // The dec1 line above reuses resource key HomePagePlugin_15, so it shows the same text as
        // the third-app step.
        String connDataCenterDec2 = ResManager.loadKDString("配置当前环境可以传输的目标数据中心，用于传输包在线传输和集成同步功能。", "HomePagePlugin_18", "bd-gbs-plugin") + "\r" + ResManager.loadKDString("需先在目标环境先完成参数设置的初始化（重要）。", "HomePagePlugin_19", "bd-gbs-plugin");
        getModel().setValue("conndatacenterdec1", connDataCenterDec1);
        getModel().setValue("conndatacenterdec2", connDataCenterDec2);

        // 加载同步方案设置的描述信息
        String syncSchemeSettingDec1 = "\n" + ResManager.loadKDString("☆按需设置，集成同步需设置。","HomePagePlugin_20", "bd-gbs-plugin");
        String syncSchemeSettingDec2 = ResManager.loadKDString("初始化集成服务连接和方案，使用集成同步功能环境需要1个集成服务云连接许可。", "HomePagePlugin_11", "bd-gbs-plugin");
        getModel().setValue("syncschemesettingdec1", syncSchemeSettingDec1);
        getModel().setValue("syncschemesettingdec2", syncSchemeSettingDec2);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Descriptions are written only when new model data is created, not on every bind.
        this.setInitStepsDec();
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        // Only the controls registered in registerListener can arrive here; the cast relies on the
        // source being a Control.
        Control control = (Control)evt.getSource();
        String operateKey = control.getKey();
        // The visibility flag is true for the hide icon and false for the show icon, so the two
        // keys toggle the panel in opposite directions.
        if(HIDE_VECTOR_KEY.equals(operateKey)){
            this.setVisible(true, HIDE_VECTOR_KEY);
        }else if(SHOW_VECTOR_KEY.equals(operateKey)) {
            this.setVisible(false, SHOW_VECTOR_KEY);
        }else if(PARAMS_SETTING.equals(operateKey)||THIRD_APPLY.equals(operateKey)
        ||CONN_DATACENTER.equals(operateKey)||SYSN_SCHEME_SETTING.equals(operateKey)){
            // The label key itself is the switch selector in openNewForm.
            this.openNewForm(operateKey);
        }
    }

    @Override
    public void itemClick(final ItemClickEvent evt) {
        super.itemClick(evt);
        String clickBtnKey = evt.getItemKey();
        // Every other toolbar item is left to the superclass.
        if(START_INIT_BTN.equals(clickBtnKey)) {
            // Rechecked at click time; when a record already exists, nothing is saved again and
            // only the view switches and success is reported.
            boolean hasFinishedInit = this.hasDataCheck(RICC_INITCHECK);
            if(hasFinishedInit) {
                // 再次初始化，数据已存在，切换显示模式即可
                this.setVisible(true, START_INIT_BTN);
                getView().showSuccessNotification(ResManager.loadKDString("初始化成功。", "HomePagePlugin_0", "bd-gbs-plugin"), 3000);
            } else {
                // Non-admin users get an error, and neither the check chain nor the save runs.
                boolean isAdmin = PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId());
                if (isAdmin) {
                    this.checkInitFinish();
                } else {
                    getView().showErrorNotification(ResManager.loadKDString("您不是管理员，没有操作权限。", "HomePagePlugin_1", "bd-gbs-plugin"));
                }
            }
        }
    }

    /**
     * 通过标识，校验对应实体是否存在数据。
     *
     * @param entityName
     *            标识。
     * @return 存在数据的校验结果布尔值。
     */
    private boolean hasDataCheck(String entityName) {
        // A filter of id != null matches every row, so exists reports whether the entity holds any
        // record at all.
        QFilter qFilter = new QFilter("id", "!=" ,null);
        return QueryServiceHelper.exists(entityName, qFilter.toArray());
    }

    /**
     * 设置界面显示的控件可见性，主界面显示标识。
     *
     * @param visible
     *            可见性。
     * @param operateKey
     *            操作标识。
     */
    private void setVisible(boolean visible, String operateKey) {
        // Example: visible=true from the start button shows the show icon and the after-tips, and
        // hides the hide icon, step panel, before-tips and start button. The icon keys only swap
        // the icons and the panel, and any other key changes nothing.
        if(operateKey == null || START_INIT_BTN.equals(operateKey)) {
            getView().setVisible(visible, SHOW_VECTOR_KEY,AFTER_OPERATE_TIPS);
            getView().setVisible(!visible,HIDE_VECTOR_KEY,INIT_STEP_PANEL,BEFORE_OPERATE_TIPS,START_INIT_BTN);
            return;
        } else if(HIDE_VECTOR_KEY.equals(operateKey) || SHOW_VECTOR_KEY.equals(operateKey)) {
            getView().setVisible(visible, SHOW_VECTOR_KEY);
            getView().setVisible(!visible,HIDE_VECTOR_KEY,INIT_STEP_PANEL);
            return;
        }
    }

    /**
     * 打开新的页面。
     *
     * @param clickKey
     *            点击标识。
     */
    private void openNewForm(String clickKey) {
        // The menus are used only to derive page ids for the forms opened below.
        List<AppMenuInfo> menus = AppMetadataCache.getAppMenusInfoByAppId("ricc");
        FormShowParameter formShowParameter = null;
        switch(clickKey) {
            // Parameter and scheme settings open as bill forms, while third-party apps and data
            // centers open as lists through listShowParameter.
            case PARAMS_SETTING:
                formShowParameter = new BillShowParameter();
                formShowParameter.setFormId(RICC_INITCONFIG);
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setPageId(buildNewPageId(menus, RICC_INITCONFIG));
                break;
            case THIRD_APPLY:
                formShowParameter = listShowParameter(OPEN_API_RDAPPS);
                formShowParameter.setPageId(buildNewPageId(menus, OPEN_API_RDAPPS));
                break;
            case CONN_DATACENTER:
                formShowParameter = listShowParameter(RICC_DESTACCOUNT);
                formShowParameter.setPageId(buildNewPageId(menus, RICC_DESTACCOUNT));
                break;
            case SYSN_SCHEME_SETTING:
                formShowParameter = new BillShowParameter();
                formShowParameter.setFormId(RICC_SCHEMECONFIG);
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setPageId(buildNewPageId(menus, RICC_SCHEMECONFIG));
                break;
            default:
                break;
        }

        // A key outside the four cases leaves the parameter null, so nothing opens.
        if(formShowParameter != null) {
            // Links the new tab to this page as its parent.
            formShowParameter.setParentPageId(getView().getPageId());
            getView().showForm(formShowParameter);
        }
    }

    /**
     * 构造一个新的页面id。
     *
     * @param menus
     *            菜单信息列表。
     * @param formId
     *            表单标识。
     *
     * @return 新的页面id。
     */
    private String buildNewPageId(List<AppMenuInfo> menus, String formId) {
        // The first menu whose form id matches supplies the id prefix; with none, the form id is
        // used. Example: no menu for "ricc_destaccount" and root page id R gives
        // "ricc_destaccountR".
        String rootPageId = getView().getFormShowParameter().getRootPageId();
        StringBuilder newPageId = new StringBuilder();
        for(AppMenuInfo menuInfo : menus) {
            if(formId.equals(menuInfo.getFormId())) {
                newPageId.append(menuInfo.getId());
                newPageId.append(rootPageId);
                break;
            }
        }
        if(newPageId.length() <= 0) {
            newPageId.append(formId);
            newPageId.append(rootPageId);
        }

        return newPageId.toString();
    }

    /**
     * 检查用户是否完成了初始化。
     *
     * 1.首先检查初始化配置是否完成，未完成则提示用户完成初始化配置。
     * 2.若初始化配置完成，则检查是否有连接数据中心，没有则需要二次确认。
     *
     */
    private void checkInitFinish() {
        // Order matters: parameter settings must exist before anything else; without them a tip is
        // shown and the method stops.
        boolean initconfigCheck = this.hasDataCheck(RICC_INITCONFIG);
        if(!initconfigCheck) {
            getView().showTipNotification(ResManager.loadKDString("请先在“基础设置-参数设置”中完成系统初始化设置。", "HomePagePlugin_2", "bd-gbs-plugin"), 3000);
            return;
        }

        // A missing data-center connection is not fatal; the user may confirm finishing with
        // offline transfer only.
        boolean connDataCenterCheck = this.hasDataCheck(RICC_DESTACCOUNT);
        if(!connDataCenterCheck)
        {
            this.dataCenterComfirm();
        } else {
            saveDataToInitCheck();
        }
    }

    /**
     * 确认连接数据中心。
     */
    private void dataCenterComfirm() {
        String msg = ResManager.loadKDString("未设置连接数据中心，仅能通过离线下载上传补丁包方式进行传输，请确认是否完成初始化？", "HomePagePlugin_3", "bd-gbs-plugin");
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        // The callback id lets confirmCallBack tell this box apart from any other confirm shown by
        // the view.
        ConfirmCallBackListener callBack = new ConfirmCallBackListener(DATACENTRE_CALLBACKID,this);
        getView().showConfirm(msg, options, callBack);
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // Other callback ids are ignored here.
        if(DATACENTRE_CALLBACKID.equals(evt.getCallBackId())) {
            MessageBoxResult messageboxResult = evt.getResult();
            // Only a Yes result saves; any other answer leaves initialization unfinished and the
            // view unchanged.
            if(MessageBoxResult.Yes.equals(messageboxResult)) {
                this.saveDataToInitCheck();
            }
        }
    }

    /**
     * 保存数据到初始化校验表。
     */
    private void saveDataToInitCheck() {
        // Records the moment as epoch milliseconds and the current user as creator.
        DynamicObject initCheckObject = BusinessDataServiceHelper.newDynamicObject(RICC_INITCHECK);
        initCheckObject.set("initdatetime", System.currentTimeMillis());
        initCheckObject.set("creator", RequestContext.get().getCurrUserId());
        Object[] operateResult = SaveServiceHelper.save(new DynamicObject[]{initCheckObject});
        // A non-empty result array counts as success and switches to the finished view exactly as
        // the start button does; an empty one only shows an error.
        if(operateResult.length > 0)
        {
            getView().showSuccessNotification(ResManager.loadKDString("初始化成功。", "HomePagePlugin_0", "bd-gbs-plugin"), 3000);
            this.setVisible(true, START_INIT_BTN);
        }
        else {
            getView().showErrorNotification(ResManager.loadKDString("初始化失败，请重新初始化。", "HomePagePlugin_4", "bd-gbs-plugin"));
        }
    }

    /**
     * 获取一个列表实体的对应信息。
     *
     * @param formId
     *            实体表单标识。
     *
     * @return 实体的列表展示信息。
     */
    private ListShowParameter listShowParameter(String formId) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The list is shown in the generic bos_list form, with the requested entity supplied as
        // the bill form id.
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId(formId);
        return listShowParameter;
    }
}
