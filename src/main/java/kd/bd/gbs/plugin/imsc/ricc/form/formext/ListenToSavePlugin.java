/*
 * Offers to add the record just saved, or the rule being edited, to a transfer packet. Three kinds
 * of save lead to ejectConfirm: button clicks on the operation-rule editor, toolbar saves on the
 * conversion-rule and write-back-rule editors, and any successful save operation except
 * save-and-new. A Yes answer builds rows through getSelectedRows and opens the add-packet form. A
 * No answer, or the closing of the add-packet form, closes this form after a held-back
 * save-and-close or when riccFormId is bd_businessitem or er_projecttype. The ifPopUp and
 * closeAfterPrompt fields carry state between these callbacks.
 */
package kd.bd.gbs.plugin.imsc.ricc.form.formext;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.core.imsc.ricc.util.FormOpenUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ListenToSavePlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(ListenToSavePlugin.class);

    /**
     * Callback id of the confirm box; confirmCallBack acts only on this id.
     */
    private static final String BTN_SAVE = "bar_save";

    /**
     * Operation parameter key and value that together mark a save-and-close; afterDoOperation
     * clears them so that the close waits for the prompt.
     */
    private static final String AFTER_OPERATION = "afterOperation";

    private static final String CLOSE = "close";

    /**
     * Starts true and becomes false once a close goes ahead, so a save that runs during closing
     * gets no prompt.
     */
    private boolean ifPopUp = true;

    /**
     * Set when a save-and-close is held back for the prompt, so the confirm and closed callbacks
     * close the form afterwards.
     */
    private boolean closeAfterPrompt = false;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Clicks on items of the tbar_main and bar_main toolbars go to itemClick; the plain
        // controls registered below go to click.
        addItemClickListeners("tbar_main", "bar_main");
        this.addClickListeners("savebtn");
        this.addClickListeners("btn_saveandnew", "btn_save");
        this.addClickListeners("tbmain");
    }

    @Override
    public void click(EventObject evt) {
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        // The prompt appears only on the operation-rule editor and only for its two save buttons;
        // all other clicks are ignored.
        boolean isOperationRule = StringUtils.equalsIgnoreCase("perm_operationrule_edit",
                this.getView().getFormShowParameter().getFormId());
        boolean isSaveOp = StringUtils.equalsIgnoreCase("btn_saveandnew", key)
                || StringUtils.equalsIgnoreCase("btn_save", key);
        if (isOperationRule && isSaveOp) {
            ejectConfirm();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // 获取按钮标识
        String barItemKey = evt.getItemKey();
        // 获取工具栏标识
        String toolbarKey = ((Toolbar) evt.getSource()).getKey();
        String formId = this.getView().getFormShowParameter().getFormId();
        boolean isBotp = StringUtils.equalsIgnoreCase("botp_convertrule", formId);
        // isSave is reused by the write-back check further down.
        boolean isSave = StringUtils.equalsIgnoreCase("tbar_main", toolbarKey) && "btnsave".equalsIgnoreCase(barItemKey);
        // On the conversion-rule editor a save first needs the right in the app the form checks
        // rights for; without it the method returns and no prompt appears.
        if (isBotp && isSave) {
            // 读取当前应用标识
            String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
            // 在指定应用下判断是否有新增权限
            boolean isHasRight = checkRuleHasRight(checkRightAppId, "4715a0df000000ac");
            if (!isHasRight) {
                return;
            }
            // getSelectedRows later parses this cached rule tree, so a blank value stops the click
            // here with a business exception instead.
            String json = this.getPageCache().get("Rules");
            if (StringUtils.isBlank(json)) {
                throw new KDBizException(
                        ResManager.loadKDString("从缓存中读取转换规则树失败。", "ListenToSavePlugin_0", "bd-gbs-plugin"));
            }
            ejectConfirm();
        }
        boolean isWriteBack = StringUtils.equalsIgnoreCase("botp_writebackruleedit", formId);
        if (isWriteBack && isSave) {
            // The write-back editor keeps its single rule under the key "rule", which
            // getSelectedRows reads after a Yes answer.
            String json = this.getPageCache().get("rule");
            if (StringUtils.isBlank(json)) {
                throw new KDBizException(
                        ResManager.loadKDString("从缓存中读取反写规则失败。", "ListenToSavePlugin_1", "bd-gbs-plugin"));
            }
            ejectConfirm();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        OperationResult operationResult = evt.getOperationResult();
        Object evtSource = evt.getSource();
        boolean isSaveAndNew = evtSource instanceof SaveAndNew;
        // The operation key is matched as a substring containing save, the operation must have
        // succeeded, and a SaveAndNew source is skipped, so it gets no prompt.
        if (operateKey.contains("save") && operationResult.isSuccess() && !isSaveAndNew) {
            FormOperate operate = (FormOperate) evtSource;
            Map<String, Object> parameter = operate.getParameter();
            // Clears a pending "close" after-operation. Closing is then done later by the confirm
            // and closed callbacks.
            if (CLOSE.equals(parameter.get(AFTER_OPERATION))) {
                parameter.put(AFTER_OPERATION, null);
                operate.setParameter(parameter);
                closeAfterPrompt = true;
            }
            parameter.put(AFTER_OPERATION, null);

            // ifPopUp is false after beforeClosed let a close go ahead, so no prompt is shown
            // then.
            if (ifPopUp) {
                ejectConfirm();
            }
            String formId = (String) this.getView().getFormShowParameter().getCustomParam("riccFormId");
            // For riccFormId bd_businessitem the operation's own result message is hidden, leaving
            // the prompt as the feedback.
            if (StringUtils.equals("bd_businessitem", formId)) {
                evt.getOperationResult().setShowMessage(false);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // A cancelled close keeps the prompt enabled.
        if (!e.isCancel()) {
            this.ifPopUp = false;
        }
    }

    /**
     * 弹窗提示,传输至传输包
     */
    public void ejectConfirm() {
        // The BTN_SAVE callback id lets confirmCallBack tell this prompt apart from other confirm
        // boxes.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(BTN_SAVE, this);
        this.getView().showConfirm(
                ResManager.loadKDString("是否添加到传输包？", "ListenToSavePlugin_2", "bd-gbs-plugin"),
                MessageBoxOptions.YesNo, confirmCallBackListener);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (BTN_SAVE.equals(messageBoxClosedEvent.getCallBackId())) {
            // Yes builds the rows and opens the add-packet form. No closes this form for the two
            // riccFormId values below, or after a save-and-close.
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                final ListSelectedRowCollection selectedRows = getSelectedRows();
                // Reads the parent view's page id, so this form needs a parent view whenever the
                // user answers Yes.
                FormOpenUtil.openAddPacketForm(selectedRows, this.getView().getParentView().getPageId(), null,
                        this.getView(), this.getPluginName());
            } else {
                String formId = (String) this.getView().getFormShowParameter().getCustomParam("riccFormId");
                if (closeAfterPrompt || StringUtils.equals("bd_businessitem", formId) || StringUtils.equals("er_projecttype", formId)) {
                    this.getView().invokeOperation("close");
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // Only the closing of a form opened with action id addPacketClose is handled.
        if ("addPacketClose".equals(actionId)) {
            Object returnData = e.getReturnData();
            String formId = (String) this.getView().getFormShowParameter().getCustomParam("riccFormId");
            // The notice appears only when the closed form returns the string "success".
            if ("success".equals(returnData)) {
                // For these two forms the notice goes to the parent view, because this view is
                // closed right after by the check below.
                if (StringUtils.equals("bd_businessitem", formId) || StringUtils.equals("er_projecttype", formId)) {
                    this.getView().getParentView().showSuccessNotification(
                            ResManager.loadKDString("添加到传输包成功。", "ListenToSavePlugin_3", "bd-gbs-plugin"));
                } else {
                    this.getView().showSuccessNotification(
                            ResManager.loadKDString("添加到传输包成功。", "ListenToSavePlugin_3", "bd-gbs-plugin"));
                }
            }
            // The form closes whether or not the add succeeded, under the same condition used for
            // a No answer in confirmCallBack.
            if (closeAfterPrompt || StringUtils.equals("bd_businessitem", formId) || StringUtils.equals("er_projecttype", formId)) {
                this.getView().invokeOperation("close");
            }
        }
    }

    /**
     * Rows built here carry the riccFormId custom parameter as their form id, unlike
     * createCommonListSelectedRow, which uses the view's entity id.
     */
    private ListSelectedRow createListSelectedRow(Object selectId, String number, String name) {
        ListSelectedRow listSelectedRow = new ListSelectedRow();
        listSelectedRow.setPrimaryKeyValue(selectId);
        listSelectedRow.setNumber(number);
        listSelectedRow.setName(name);
        listSelectedRow.setFormID((String) this.getView().getFormShowParameter().getCustomParam("riccFormId"));
        return listSelectedRow;
    }

    /**
     * Reads id, name and number from the current model; a name or number lookup that throws is
     * logged, and then the name stays empty or the number stays null.
     */
    private ListSelectedRow createCommonListSelectedRow() {
        Object id = this.getModel().getValue("id");
        String name = "";
        try {
            Object nameValue = this.getModel().getValue("name");
            // A multilingual name yields its current-locale text; any other value is turned into a
            // string, and a null value goes to the catch, leaving the name empty.
            if (nameValue instanceof OrmLocaleValue) {
                name = ((OrmLocaleValue) nameValue).getLocaleValue();
            } else {
                name = nameValue.toString();
            }
        } catch (Exception e) {
            log.info("ListenToSavePlugin.createCommonListSelectedRow error1: " + e.getCause());
        }
        String number = null;
        try {
            number = (String) this.getModel().getValue("number");
        } catch (Exception e) {
            log.info("ListenToSavePlugin.createCommonListSelectedRow error2: " + e.getCause());
        }

        ListSelectedRow listSelectedRow = new ListSelectedRow();
        listSelectedRow.setPrimaryKeyValue(id);
        listSelectedRow.setNumber(number);
        listSelectedRow.setName(name);
        listSelectedRow.setFormID(this.getView().getEntityId());
        return listSelectedRow;
    }

    /**
     * 指定应用下判断是否有单据规则的权限
     *
     * @param appId 应用标识
     * @param permItemId 权限字段标识
     * @return 是否有新增权限
     */
    private boolean checkRuleHasRight(String appId, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        // 获取当前用户的新增权限
        List<Long> orgIds = new ArrayList<>();
        orgIds.add(0L);
        // Checks the right with one organization id, 0, under the DIM_ORG dimension on entity
        // botp_crlist.
        int result = PermissionServiceHelper.checkPermission(userId, "DIM_ORG", orgIds, appId,
                "botp_crlist", permItemId);
        // Any result other than 1 counts as no right.
        return result == 1;
    }

    /**
     * Walks the rule tree depth first: each entry under "children" becomes a row whose key serves
     * as both primary key and number, and then that entry's own children follow. For
     * {children:{A:{name:x,children:{B:{name:y}}}}} the rows are A then B, and the root itself
     * adds no row.
     */
    private void getBotpIds(HashMap<Object, Object> rootNode, ListSelectedRowCollection listSelectedRows) {
        if (rootNode.containsKey("children")) {
            HashMap<Object, Object> rules = (HashMap<Object, Object>) rootNode.get("children");
            for (Map.Entry<Object, Object> entry : rules.entrySet()) {
                Object key = entry.getKey();
                HashMap<Object, Object> rule = (HashMap<Object, Object>) entry.getValue();
                String name = (String) rule.get("name");
                ListSelectedRow listSelectedRow = createListSelectedRow(key, key.toString(), name);
                listSelectedRows.add(listSelectedRow);
                getBotpIds(rule, listSelectedRows);
            }
        }
    }

    /**
     * Builds the packet rows from the editor's form id: the cached rule tree, the cached
     * write-back rule, the riccSelected custom parameters, or else the current model record.
     */
    private ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
        String formId = this.getView().getFormShowParameter().getFormId();
        if (StringUtils.equalsIgnoreCase("botp_convertrule", formId)) {
            // 添加到传输包
            String json = this.getPageCache().get("Rules");
            HashMap<Object, Object> rootNode = SerializationUtils.fromJsonString(json, HashMap.class);
            getBotpIds(rootNode, listSelectedRows);
        } else if (StringUtils.equalsIgnoreCase("botp_writebackruleedit", formId)) {
            String json = this.getPageCache().get("rule");
            HashMap<Object, Object> rule = SerializationUtils.fromJsonString(json, HashMap.class);
            // Id is cast to String, while Name may be of any type and only its toString is used.
            String ruleId = (String) rule.get("Id");
            String name = rule.get("Name").toString();
            ListSelectedRow listSelectedRow = createListSelectedRow(ruleId, ruleId, name);
            listSelectedRows.add(listSelectedRow);
        } else if (StringUtils.equalsIgnoreCase("wf_processconfig_scheme", formId)) {
            ListSelectedRow listSelectedRow = createListSelectedRow(this.getView().getFormShowParameter().getCustomParam("riccSelectedId"),
                (String) this.getView().getFormShowParameter().getCustomParam("riccSelectedNumber"),
                (String) this.getView().getFormShowParameter().getCustomParam("riccSelectedName"));
            listSelectedRows.add(listSelectedRow);
        } else if (StringUtils.equalsIgnoreCase("perm_operationrule_edit", formId)) {
            // For operation rules only the id from riccSelectedId is sent, with an empty number
            // and name.
            ListSelectedRow listSelectedRow = createListSelectedRow(this.getView().getFormShowParameter().getCustomParam("riccSelectedId"),
                "", "");
            listSelectedRows.add(listSelectedRow);
        } else {
            ListSelectedRow listSelectedRow = createCommonListSelectedRow();
            listSelectedRows.add(listSelectedRow);
            IFormView parentView = this.getView().getParentView();
            // 适配当前动态表单界面为弹窗的情况，选择列表刷新到弹窗列表，
            if (parentView != null) {
                // When the parent shows a bill list named billlistap, its selection is cleared,
                // the list is reloaded, and only this record is selected before the parent is
                // updated.
                BillList parentList = (BillList) parentView.getControl("billlistap");
                if (parentList != null) {
                    parentList.clearSelection();
                    parentList.refreshData();
                    parentList.refresh();
                    parentList.getSelectedRows().add(listSelectedRow);
                    parentView.updateView("billlistap");
                }
            }
        }
        return listSelectedRows;
    }
}
