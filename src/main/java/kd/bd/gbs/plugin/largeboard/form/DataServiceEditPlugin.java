/*
 * Drives the edit form of a data service record. The service type field decides which fields are
 * required, and changing it clears any chosen business data service. Clicking the business data
 * service name first checks that the lookup form matching the type exists in design metadata, then
 * opens it as a single-select modal list; the close callback writes the picked row's name and id
 * back. On save, a record of type "plugin" is accepted only if its class can be loaded,
 * instantiated and cast to IDataSnapExecute. When the form has a parent view carrying a "bizmenu"
 * parameter, the theme combo is narrowed to themes under that menu.
 */
package kd.bd.gbs.plugin.largeboard.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bd.gbs.plugin.largeboard.api.IDataSnapExecute;
import kd.bd.gbs.plugin.largeboard.helper.EmptyUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

public class DataServiceEditPlugin extends AbstractFormPlugin {
    /**
     * Action id that links the lookup opened in click to its handling in closedCallBack. click
     * passes the same literal, so both strings must stay equal.
     */
    private static final String BIZ_DATASERVICE_CALLBACK = "dataservicecallback";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the name field never reach click below.
        this.addClickListeners("bizdataservicename");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if ("bizdataservicename".equals(key)) {
            String serviceType = (String) this.getModel().getValue("servicetype");
            String formId = "";
            // Only epmdatamodel and ibadataservice have a lookup form. Every other type, including
            // qingmodel and qingtable, leaves formId empty, so the click does nothing.
            switch (serviceType) {
                case "epmdatamodel":
                    formId = "epdm_analysis";
                    break;
                case "ibadataservice":
                    formId = "faf_dataservice";
                    break;
                case "qingmodel":
                case "qingtable":
                default:
                    break;
            }
            if (EmptyUtil.isNoEmpty(formId)) {
                // Checking the metadata first means a missing application produces a tip naming
                // the type and form id, instead of an attempt to open a form that is not deployed.
                if (this.isExistEntity(formId)) {
                    ListShowParameter showParameter = new ListShowParameter();
                    showParameter.setLookUp(true);
                    showParameter.setFormId("bos_listf7");
                    showParameter.setBillFormId(formId);
                    showParameter.setMultiSelect(false);
                    showParameter.setShowTitle(false);
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    CloseCallBack closeCallBack = new CloseCallBack(this, "dataservicecallback");
                    showParameter.setCloseCallBack(closeCallBack);
                    // Preselects the stored id so the lookup opens on the current choice.
                    String dataServiceId = this.getModel().getDataEntity().getString("bizdataserviceid");
                    if (EmptyUtil.isNoEmpty(dataServiceId)) {
                        showParameter.setSelectedRow(dataServiceId);
                    }
                    this.getView().showForm(showParameter);
                } else {
                    // 对应的业务对象不存在时只给出提示
                    List<ValueMapItem> comboItems = ((ComboProp) this.getModel().getDataEntityType().getProperty("servicetype"))
                            .getComboItems();
                    // Finds the localized caption of the current type among the combo items for
                    // the message, falling back to an empty string when no item matches.
                    String itemName = comboItems.stream().filter(item -> item.getValue().equals(serviceType))
                            .map(item -> item.getName().getLocaleValue()).findFirst().orElse("");
                    this.getView().showTipNotification(ResManager.loadKDString("找不到“%1$s”应用的业务对象%2$s，请确认已部署或升级应用。",
                            "DataServiceEditPlugin_2", "bd-gbs-plugin", itemName, formId));
                }

            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        if (BIZ_DATASERVICE_CALLBACK.equals(closedCallBackEvent.getActionId())
                && returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
            // Acts only when a row was picked or the user explicitly cleared the selection.
            // Clearing writes null to both name and id, and closing without either leaves the
            // fields untouched.
            if (!rows.isEmpty() || rows.isClearFlag()) {
                // 清空选择时没有选中行
                ListSelectedRow row = rows.isEmpty() ? null : rows.get(0);
                Object baseId = row == null ? null : row.getPrimaryKeyValue();
                String name = row == null ? null : row.getName();
                this.getModel().setValue("bizdataservicename", name);
                this.getModel().setValue("bizdataserviceid", baseId);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Required fields depend on the loaded service type, so this must run after the data is
        // bound.
        this.initViewMustInput();
        this.initBizThemeCombo();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if ("servicetype".equals(e.getProperty().getName())) {
            this.initViewMustInput();
            // An id picked from one type's lookup form does not belong to another type's form, so
            // the previous choice is cleared.
            this.getModel().setValue("bizdataservicename", null);
            this.getModel().setValue("bizdataserviceid", null);
        }
    }

    private void initViewMustInput() {
        // All four fields are reset to optional before the current type's fields are marked
        // required, so switching from "mservice" to "plugin" does not leave bizapp, service and
        // method required.
        registerMustInput(this.getView(), false, "plugin", "bizapp", "service", "method");
        String serviceType = (String) this.getModel().getValue("servicetype");
        switch (serviceType) {
            case "plugin":
                registerMustInput(this.getView(), true, "plugin");
                break;
            case "mservice":
                registerMustInput(this.getView(), true, "bizapp", "service", "method");
                break;
            case "model":
            default:
                break;
        }
    }

    /**
     * Casts each named control to FieldEdit, so every name passed in must be a field control on
     * the view.
     */
    public static void registerMustInput(IFormView view, boolean isMustInput, String... propNameArr) {
        for (String propName : propNameArr) {
            FieldEdit fieldEdit = (FieldEdit) view.getControl(propName);
            fieldEdit.setMustInput(isMustInput);
        }

    }

    /**
     * 初始化专题目录下拉选项
     */
    private void initBizThemeCombo() {
        IFormView parentView = getView().getParentView();
        if (parentView != null) {
            Map<String, Object> params = parentView.getFormShowParameter().getCustomParams();
            // The filter runs only when the parent passed a non-empty "bizmenu" parameter;
            // otherwise the combo keeps all its items.
            if (params.containsKey("bizmenu") && EmptyUtil.isNoEmpty(params.get("bizmenu"))) {
                String bizMenu = (String) params.get("bizmenu"); // 业务目录参数
                ComboEdit bizThemeCombo = (ComboEdit) getView().getControl("biztheme");
                List<ValueMapItem> comboItems = ((ComboProp) this.getModel().getDataEntityType().getProperty("biztheme"))
                        .getComboItems();
                // 只保留属于该业务目录下的专题
                comboItems = comboItems.stream().filter(item -> item.getValue().startsWith(bizMenu))
                        .collect(Collectors.toList());
                // The combo control takes ComboItem objects, so each kept ValueMapItem is copied
                // into one with the same caption and value.
                List<ComboItem> comboItemList = new ArrayList<>(comboItems.size());
                comboItems.forEach(item -> {
                    ComboItem comboItem = new ComboItem();
                    comboItem.setCaption(item.getName());
                    comboItem.setValue(item.getValue());
                    comboItemList.add(comboItem);
                });
                bizThemeCombo.setComboItems(comboItemList);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (operateKey.equals("save")) {
            String serviceType = (String) this.getModel().getValue("servicetype");
            switch (serviceType) {
                case "plugin":
                    String plugin = (String) this.getModel().getValue("plugin");
                    try {
                        // Any failure lands in the catch, cancels the save and shows an error: an
                        // empty or missing class name, a class with no usable no-argument
                        // constructor, or an instance that is not an IDataSnapExecute. The
                        // instance is created only for this test and then discarded.
                        Object execute = Class.forName(plugin).newInstance();
                        IDataSnapExecute executePlugin = (IDataSnapExecute) execute;
                    } catch (Exception e) {
                        args.setCancel(true);
                        String message = ResManager.loadKDString("插件类不存在或未继承接口IDataSnapExecute",
                                "DataServiceEditPlugin_1", "bd-gbs-plugin", new Object[0]);
                        this.getView().showErrorNotification(message);
                    }
                    break;
                case "mservice":
                case "model":
                default:
                    break;
            }
        }
        // Cancellation is decided before the base handling runs.
        super.beforeDoOperation(args);
    }

    private boolean isExistEntity(String entityId) {
        // Runs against the metadata route and looks the entity up by its form number.
        String oql = "select fid from T_META_ENTITYDESIGN where fnumber = ?";
        try (DataSet dataSet = DB.queryDataSet(DataServiceEditPlugin.class.getName(), DBRoute.meta, oql,
                new Object[]{entityId})) {
            // Returns true only when the first row has a non-empty fid; try-with-resources closes
            // the DataSet on every path.
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                String fid = row.getString("fid");
                if (EmptyUtil.isNoEmpty(fid)) return true;
            }
        }
        return false;
    }
}
