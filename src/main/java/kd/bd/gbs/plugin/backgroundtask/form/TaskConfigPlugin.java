/*
 * Configures background tasks for one chosen bill entity. Choosing the entity copies its number
 * and name to the header, looks up its app, fills the blockop combo with the entity's operations,
 * and rebuilds the tasktypeentity entry from the entity's async services (servicetype "1") and
 * business events (servicetype "2"). Clicking reminduser or billfield builds a property tree from
 * the entity's metadata and opens gbs_selectfield as a modal dialog. closedCallBack writes the
 * chosen values back, routed by action id. In each remindconfigentity row, usertype decides which
 * of reminduser and muluser is editable; this is reapplied after binding, on row click and when a
 * row is added.
 */
package kd.bd.gbs.plugin.backgroundtask.form;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bd.gbs.core.backgroundtask.business.BizEventCenterHelper;
import kd.bd.gbs.core.backgroundtask.business.KdtxServiceHelper;
import kd.bd.gbs.core.backgroundtask.entity.TaskEntity;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.JSONUtils;

/**
 * Registered both as the form plugin and, through registerListener, as the F7 listener for
 * billtype and the row-click listener for tasktypeentity.
 */
public class TaskConfigPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, RowClickEventListener {

    /**
     * 单据类型
     */
    public static final String BILL_TYPE = "billtype";
    /**
     * 被通知人
     */
    public static final String REMIND_USER = "reminduser";
    /**
     * 异步服务编码
     */
    public static final String SERVICE_NUMBER = "servicenumber";
    /**
     * 数据范围字段
     */
    public static final String BILL_FIELD = "billfield";
    /**
     * 多级员工
     */
    public static final String MUL_USER = "muluser";

    @Override
    public void registerListener(final EventObject e) {
        // click() below dispatches on these control keys.
        addClickListeners(new String[]{REMIND_USER, BILL_FIELD, SERVICE_NUMBER});
        // 对gbs_bgTaskConfig单据类型进行过滤
        BasedataEdit billTypeEdit = getView().getControl(BILL_TYPE);
        // Lets beforeF7Select run before the billtype picker opens, so entities that already have
        // a config can be hidden.
        billTypeEdit.addBeforeF7SelectListener(this);

        EntryGrid entryEntity = this.getControl("tasktypeentity");
        // Row clicks on the service grid are hooked here only to reapply the remind rows' enable
        // states.
        entryEntity.addRowClickListener(this);
    }

    @Override
    public void entryRowClick(final RowClickEvent evt) {
        // Re-derives every remind row's editable field from its stored usertype.
        setEnable();
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change in the set is read; for usertype its row index also picks the row
        // whose fields are enabled or disabled.
        Object newValue = changeData[0].getNewValue();
        if (BILL_TYPE.equals(name)) {
            // 关联的基础资料
            if (Objects.isNull(newValue)) {
                // Clearing the entity clears everything derived from it: all three entries, the
                // data-scope field, number, name and app. No rows or paths from the old entity
                // survive.
                getModel().deleteEntryData("remindconfigentity");
                getModel().deleteEntryData("errorconfigentity");
                getModel().deleteEntryData("tasktypeentity");
                getModel().setValue(BILL_FIELD, null);
                getModel().setValue("number", "");
                getModel().setValue("name", "");
                getModel().setValue("bizapp", null);
                return;
            }
            // From here on the header number is the key used for every metadata lookup: click,
            // afterBindData, afterCreateNewData and syndata all read it back.
            String number = ((DynamicObject) newValue).getString("number");
            getModel().setValue("number", number);
            getModel().setValue("name", ((DynamicObject) newValue).getString("name"));
            String appId = BizAppServiceHelp.getAppIdByFormNum(number);
            getModel().setValue("bizapp", appId);
            // The data-scope path was picked from the old entity's property tree, so it no longer
            // applies.
            getModel().setValue(BILL_FIELD, null);

            // The operation list depends on the entity, so the combo is rebuilt before the entries
            // are refilled.
            setComboItems(number);
            getModel().deleteEntryData("remindconfigentity");
            getModel().deleteEntryData("errorconfigentity");
            // Two empty lists make setEntityValue delete all service rows first and then add every
            // service and event of the new entity.
            setEntityValue(number, new ArrayList<>(), new ArrayList<>());
        } else if ("usertype".equals(name)) {
            // 通知员工类型
            String usertype = (String) newValue;
            // Enable states are set per row, so the changed row's index is needed.
            int rowIndex = changeData[0].getRowIndex();
            if (StringUtils.equals(usertype, "1")) {
                // 为参考引用时，清空手工指定级联值
                getModel().setValue(MUL_USER, null);
                // Reference mode: reminduser is picked from the property tree, and muluser is
                // locked.
                getView().setEnable(Boolean.TRUE, rowIndex, new String[]{REMIND_USER});
                getView().setEnable(Boolean.FALSE, rowIndex, new String[]{MUL_USER});
            } else {
                // 为手工指定时，清空参考引用字段值
                getModel().setValue(REMIND_USER, "");
                // Both the shown names and the hidden id list are cleared, because closedCallBack
                // always writes them as a pair.
                getModel().setValue("remindusernumber", "");
                getView().setEnable(Boolean.FALSE, rowIndex, new String[]{REMIND_USER});
                getView().setEnable(Boolean.TRUE, rowIndex, new String[]{MUL_USER});
            }
        }
    }


    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        // A new remind row starts in reference mode, matching usertype "1"; rows of the other entries leave them alone.
        if (!"remindconfigentity".equals(e.getEntryProp().getName())) {
            return;
        }
        // The row index is taken from the first row carried by the event.
        int rowIndex = e.getRowDataEntities()[0].getRowIndex();
        // 特殊控制
        getView().setEnable(Boolean.TRUE, rowIndex, new String[]{REMIND_USER});
        getView().setEnable(Boolean.FALSE, rowIndex, new String[]{MUL_USER});
    }

    /**
     * 被通知人树形接口
     *
     * @param number 业务实体编码
     */
    private void setFieldValue(String number) {

        // The entity number is the one stored on the header, so the tree reflects the currently
        // chosen entity.
        MainEntityType sourceMainType = EntityMetadataCache.getDataEntityType(number);

        // Limits the tree to user-type properties (UserProp), so the dialog offers only fields
        // that hold users; entry fields are prefixed with their entry key.
        PropTreeBuildOption propTreeBuildOption = new PropTreeBuildOption(null, UserProp.class);
        propTreeBuildOption.setIncludeEntryEntityAsKeyPrefix(true);

        TreeNode root = FormTreeBuilder.buildDynamicPropertyTree(sourceMainType, propTreeBuildOption);

        // The tree travels to gbs_selectfield as JSON in the treeNode custom parameter.
        String jsonString = SerializationUtils.toJsonString(root);

        // 弹出被通知人树形
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("gbs_selectfield");
        showParameter.getCustomParams().put("treeNode", jsonString);
        // The "openSelect" action id routes the dialog's result to the remind-user branch of
        // closedCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(this, "openSelect"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Multi-select matches closedCallBack, which expects a list and comma-joins the ids and
        // texts.
        showParameter.setCustomParam("ismulti", "true");

        // 在当前行设置回选值
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("remindconfigentity");
        // The comma-joined ids that closedCallBack stored earlier are sent back as nodeids, so the
        // dialog opens with the row's current picks.
        String userNumber = (String) this.getModel().getValue("remindusernumber", currentRowIndex);
        // nodeIds
        showParameter.setCustomParam("nodeids", userNumber);

        getView().showForm(showParameter);
    }

    /**
     * 异步服务、事件接口
     *
     * @param number 业务实体编码
     */
    private void setEntityValue(String number, List<String> kdtxNumberList, List<String> bizEvtNumberList) {
        // 去除已添加的数据
        if (kdtxNumberList.isEmpty() && bizEvtNumberList.isEmpty()) {
            // Empty lists mean a full rebuild. Otherwise existing rows stay and only missing tasks
            // are appended: if the rows hold service A and the lookup returns A and B, only B is
            // added.
            getModel().deleteEntryData("tasktypeentity");
        }
        // Event tasks are matched only against existing event numbers, and service tasks only
        // against service numbers, so the same number can appear once under each type.
        List<TaskEntity> taskEntityList = BizEventCenterHelper.getTaskEntityList(number);
        if (!bizEvtNumberList.isEmpty() && !taskEntityList.isEmpty()) {
            taskEntityList.removeIf(task -> bizEvtNumberList.contains(task.getTaskNumber()));
        }
        List<TaskEntity> kdtxTaskEntityList = KdtxServiceHelper.getTaskEntityList(number);
        if (!kdtxNumberList.isEmpty() && !kdtxTaskEntityList.isEmpty()) {
            kdtxTaskEntityList.removeIf(task -> kdtxNumberList.contains(task.getTaskNumber()));
        }

        // Nothing to add: return before touching the grid. In a full rebuild the old rows are
        // already gone at this point.
        if (taskEntityList.size() + kdtxTaskEntityList.size() == 0) {
            return;
        }

        // 异步服务
        if (!kdtxTaskEntityList.isEmpty()) {
            // batchCreateNewEntryRow returns the indexes of the new rows, so values are written by
            // those indexes, not by i. Service rows are created before event rows.
            int[] kdtxRowIndexes = getModel().batchCreateNewEntryRow("tasktypeentity", kdtxTaskEntityList.size());
            for (int i = 0; i < kdtxTaskEntityList.size(); i++) {
                TaskEntity taskEntity = kdtxTaskEntityList.get(i);
                getModel().setValue("servicetype", "1", kdtxRowIndexes[i]);
                getModel().setValue(SERVICE_NUMBER, taskEntity.getTaskNumber(), kdtxRowIndexes[i]);
                getModel().setValue("servicename", taskEntity.getTaskName(), kdtxRowIndexes[i]);
                getModel().setValue("servicedesc", taskEntity.getTaskDesc(), kdtxRowIndexes[i]);
            }
        }

        // 异步事件
        if (!taskEntityList.isEmpty()) {
            int[] bizEvtRowIndexes = getModel().batchCreateNewEntryRow("tasktypeentity", taskEntityList.size());
            for (int i = 0; i < taskEntityList.size(); i++) {
                TaskEntity taskEntity = taskEntityList.get(i);
                getModel().setValue("servicetype", "2", bizEvtRowIndexes[i]);
                getModel().setValue(SERVICE_NUMBER, taskEntity.getTaskNumber(), bizEvtRowIndexes[i]);
                getModel().setValue("servicename", taskEntity.getTaskName(), bizEvtRowIndexes[i]);
                getModel().setValue("servicedesc", taskEntity.getTaskDesc(), bizEvtRowIndexes[i]);
            }
        }

        // The entry is pushed back into the model's cache after the batch writes.
        DynamicObjectCollection collection = getModel().getEntryEntity("tasktypeentity");
        getModel().updateEntryCache(collection);

    }

    @Override
    public void click(final EventObject evt) {
        String clickKey = ((Control) evt.getSource()).getKey();
        // Read once for both branches; it is empty when no entity has been chosen.
        String entityNumber = (String) this.getModel().getValue("number");
        switch (clickKey) {
            // 被通知人
            case REMIND_USER:
                setFieldValue(entityNumber);
                break;
            // 数据范围字段
            case BILL_FIELD:
                // Only the data-scope branch checks for a chosen entity before building its tree.
                DynamicObject formDy = (DynamicObject) this.getModel().getValue(BILL_TYPE);
                if (Objects.isNull(formDy)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择基本信息中的“单据实体”。", "TaskConfigPlugin_1", "bd-gbs-plugin"));
                    return;
                }

                MainEntityType sourceMainType = EntityMetadataCache.getDataEntityType(entityNumber);

                // Unlike the remind-user tree, this one has no property-type limit and also shows
                // field numbers and referenced basedata properties.
                PropTreeBuildOption propTreeBuildOption = new PropTreeBuildOption();
                propTreeBuildOption.setIncludeEntryEntityAsKeyPrefix(true);
                // 开启是否包含字段编码
                propTreeBuildOption.setTestIncludeFiledNumber(true);
                // 关联支持
                propTreeBuildOption.setIncludeBDRefProp(true);

                TreeNode root = FormTreeBuilder.buildDynamicPropertyTree(sourceMainType, propTreeBuildOption);

                String jsonString = SerializationUtils.toJsonString(root);

                // 弹出数据范围字段树形
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("gbs_selectfield");
                showParameter.getCustomParams().put("treeNode", jsonString);
                // A separate action id sends the result to the billfield branch of closedCallBack.
                showParameter.setCloseCallBack(new CloseCallBack(this, "openSelect_billfield"));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);

                getView().showForm(showParameter);
                break;
            default:
                break;
        }
    }

    /**
     * 单据类型不能重复选择
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        //获取已配置信息
        DynamicObjectCollection query = QueryServiceHelper.query("gbs_bgtaskconfig", "billtype.id", null);
        List<Object> billTypeIds = query.stream().map(dyn -> dyn.get("billtype.id")).collect(Collectors.toList());
        // The "not in" filter is added only when some config exists; with none, every entity is
        // offered.
        if (BILL_TYPE.equals(fieldKey) && !billTypeIds.isEmpty()) {
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "not in", billTypeIds));
        }
    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        // The combo's items are set on the control, not taken from the bound data, so they are
        // rebuilt from the stored number each time data binds.
        String number = (String) getModel().getValue("number");
        setComboItems(number);
        String billType = (String) this.getModel().getValue("number");
        if (StringUtils.isNotEmpty(billType)) {
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("tasktypeentity");
            // Selecting the first service row gives the grid a selection once a saved config is
            // shown.
            if (dynamicObjects.size() > 0) {
                EntryGrid control = getView().getControl("tasktypeentity");
                control.selectRows(0);
            }
        }
        // Enable states are not carried with the data, so they are reapplied after every bind.
        setEnable();
    }

    private void setEnable() {
        DynamicObjectCollection remindConfigEntity = this.getModel().getEntryEntity("remindconfigentity");
        if (remindConfigEntity != null) {
            for (int i = 0; i < remindConfigEntity.size(); i++) {
                // Only "1" enables reminduser; any other value, empty included, enables muluser.
                if ("1".equals(remindConfigEntity.get(i).getString("usertype"))) {
                    getView().setEnable(Boolean.TRUE, i, new String[]{REMIND_USER});
                    getView().setEnable(Boolean.FALSE, i, new String[]{MUL_USER});
                } else {
                    getView().setEnable(Boolean.FALSE, i, new String[]{REMIND_USER});
                    getView().setEnable(Boolean.TRUE, i, new String[]{MUL_USER});
                }
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new config only acts here when its data already carries an entity number.
        String billType = (String) this.getModel().getValue("number");
        if (StringUtils.isNotEmpty(billType)) {
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("tasktypeentity");
            // Existing rows are split by servicetype; rows whose type is neither "1" nor "2" fall
            // into neither list.
            List<String> kdtxNumberList = dynamicObjects.stream().filter(d -> d.getString("servicetype").equals("1")).map(d -> d.getString("servicenumber")).collect(Collectors.toList());
            List<String> bizEvtNumberList = dynamicObjects.stream().filter(d -> d.getString("servicetype").equals("2")).map(d -> d.getString("servicenumber")).collect(Collectors.toList());
            // If both lists are empty this becomes a full rebuild; otherwise only missing tasks
            // are appended.
            setEntityValue(billType, kdtxNumberList, bizEvtNumberList);
        }
    }

    private void setComboItems(String number) {
        ComboEdit comboEdit = this.getView().getControl("blockop");
        // Each operation's key is used as both the value and the caption, so the combo shows keys
        // rather than localized names.
        List<Map<String, Object>> ops = EntityMetadataCache.getDataEntityOperate(number);
        List<ComboItem> newItems = new ArrayList<>(ops.size());
        for (Map<String, Object> op : ops) {
            ComboItem item = new ComboItem();
            item.setValue((String) op.get("key"));
            item.setCaption(new LocaleString((String) op.get("key")));
            newItems.add(item);
        }
        comboEdit.setComboItems(newItems);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Remind and error rows need at least one service row to refer to, so both operations are
        // cancelled while the service entry is empty.
        if ("newremind".equals(operateKey) || "newshowerror".equals(operateKey)) {
            DynamicObjectCollection collection = this.getModel().getEntryEntity("tasktypeentity");
            if (Objects.isNull(collection) || collection.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("异步服务为空，不能新增配置。", "TaskConfigPlugin_2", "bd-gbs-plugin"));
                args.setCancel(true);
            }
        } else if ("syndata".equals(operateKey)) {
            // Without an entity number there is nothing to sync against.
            String billType = (String) this.getModel().getValue("number");
            if (StringUtils.isBlank(billType)) {
                return;
            }
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("tasktypeentity");
            // The same split as in afterCreateNewData, built from the rows now in the form.
            List<String> kdtxNumberList = dynamicObjects.stream().filter(d -> d.getString("servicetype").equals("1")).map(d -> d.getString("servicenumber")).collect(Collectors.toList());
            List<String> bizEvtNumberList = dynamicObjects.stream().filter(d -> d.getString("servicetype").equals("2")).map(d -> d.getString("servicenumber")).collect(Collectors.toList());

            // The same per-type filtering as in setEntityValue, so only tasks missing from the
            // form's rows remain.
            List<TaskEntity> taskEntityList = BizEventCenterHelper.getTaskEntityList(billType);
            if (!bizEvtNumberList.isEmpty() && !taskEntityList.isEmpty()) {
                taskEntityList.removeIf(task -> bizEvtNumberList.contains(task.getTaskNumber()));
            }
            List<TaskEntity> kdtxTaskEntityList = KdtxServiceHelper.getTaskEntityList(billType);
            if (!kdtxNumberList.isEmpty() && !kdtxTaskEntityList.isEmpty()) {
                kdtxTaskEntityList.removeIf(task -> kdtxNumberList.contains(task.getTaskNumber()));
            }
            if (taskEntityList.size() + kdtxTaskEntityList.size() == 0) {
                return;
            }
            // Appends to the stored config found by entity number, not to the form's model. It
            // then saves and refreshes so the form shows the new rows. Existing rows are left as
            // they are. A config not saved yet gets the missing rows in the form's model instead.
            DynamicObject dyn = BusinessDataServiceHelper.loadSingle("gbs_bgtaskconfig",
                    new QFilter[]{new QFilter("number", "=", billType)});
            if (dyn == null) {
                // With unsaved data, this falls back to appending in the model, under the same
                // empty-list rule as setEntityValue.
                setEntityValue(billType, kdtxNumberList, bizEvtNumberList);
                return;
            }
            // Rows are added to the loaded record in the same order as setEntityValue: services
            // first, then events.
            DynamicObjectCollection taskTypeEntity = dyn.getDynamicObjectCollection("tasktypeentity");

            if (!kdtxTaskEntityList.isEmpty()) {
                for (TaskEntity taskEntity : kdtxTaskEntityList) {
                    DynamicObject object = taskTypeEntity.addNew();
                    object.set("servicetype", "1");
                    object.set("servicenumber", taskEntity.getTaskNumber());
                    object.set("servicename", taskEntity.getTaskName());
                    object.set("servicedesc", taskEntity.getTaskDesc());
                }
            }

            if (!taskEntityList.isEmpty()) {
                for (TaskEntity taskEntity : taskEntityList) {
                    DynamicObject object = taskTypeEntity.addNew();
                    object.set("servicetype", "2");
                    object.set("servicenumber", taskEntity.getTaskNumber());
                    object.set("servicename", taskEntity.getTaskName());
                    object.set("servicedesc", taskEntity.getTaskDesc());
                }
            }
            // Only the loaded record is saved here; the form's other edits are not part of this
            // save.
            SaveServiceHelper.save(new DynamicObject[]{dyn});
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if ("openSelect".equals(actionId)) {
            // Cancel gives null; OK with nobody chosen gives "" (not a JSON array): nothing changes.
            if (Objects.isNull(returnData) || StringUtils.isBlank(returnData.toString())) {
                return;
            }
            // 返回被通知人path路径、id
            int index = this.getModel().getEntryCurrentRowIndex("remindconfigentity");
            try {
                // The result is a JSON array of maps with id and text. For example,
                // [{id:"a.b",text:"X"},{id:"c",text:"Y"}] gives "a.b,c" in remindusernumber and
                // "X,Y" in reminduser.
                List<Map<String, Object>> list = (List<Map<String, Object>>) JSONUtils.cast(returnData.toString(), List.class);

                List<String> id = list.stream().map(map -> (String) map.get("id")).collect(Collectors.toList());
                List<String> text = list.stream().map(map -> (String) map.get("text")).collect(Collectors.toList());
                this.getModel().setValue("remindusernumber", String.join(",", id), index);
                this.getModel().setValue(REMIND_USER, String.join(",", text), index);
            } catch (IOException e) {
                // A parse failure is rethrown unchecked, so neither field on the row is changed.
                throw new RuntimeException(e);
            }
        } else if ("openSelect_billfield".equals(actionId)) {
            // A cancelled dialog returns null and leaves the field as is; any other result, blank
            // included, is stored.
            if (Objects.isNull(returnData)) {
                return;
            }
            // The chosen path is written to the header field as a plain string.
            this.getModel().setValue(BILL_FIELD, returnData.toString());
        }
    }
}
