/*
 * Form plugin for editing a business rule. It links the chosen entity to the rule library lookup
 * and to the apply-operation combo. On bind and on each entity change, initFieldVal marks
 * applyoperationshow as mandatory, fills it with the entity's operations and copies the chosen
 * library's field into "field". The F7 lookups are narrowed: libraries to those of the chosen
 * entity, and entities to numbers not found in the meta design query. Change flags on display
 * fields are reset after binding and before closing, and closing from a list view refreshes that
 * list.
 */
package kd.bd.gbs.plugin.bizrule.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/**
 * Serves as its own F7 listener, so one beforeF7Select handles both lookups registered in
 * registerListener.
 */
public class BizRuleEditPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both lookups are routed to beforeF7Select, which tells them apart by property name.
        BasedataEdit libEdit = (BasedataEdit) this.getView().getControl("bizrulelibrary");
        libEdit.addBeforeF7SelectListener(this);
        BasedataEdit entityEdit = (BasedataEdit) this.getView().getControl("entity");
        entityEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs before the copy below so the combo already holds this entity's operations when the
        // stored applyoperation value is placed in it.
        initFieldVal();
        this.getModel().setValue("applyoperationshow", this.getModel().getValue("applyoperation"));
        // Reverts the bind-time copy to not-changed, so filling the display field is not counted
        // as a user edit.
        setShowFieldNoChanged("applyoperationshow");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        if (StringUtils.equals(propertyName, "entity")) {
            // The library lookup is filtered by entity number, so a library picked for the old
            // entity is dropped.
            getModel().setValue("bizrulelibrary", null);
            initFieldVal();
        } else if (StringUtils.equals(propertyName, "bizrulelibrary")) {
            Object bizrulelibrary = getModel().getValue("bizrulelibrary");
            // Clearing the library also clears field; otherwise field takes the library's own
            // field value.
            if (Objects.isNull(bizrulelibrary)) {
                getModel().setValue("field", null);
                return;
            }
            getModel().setValue("field", ((DynamicObject) bizrulelibrary).get("field"));
        }
    }

    /**
     * Marks the combo mandatory even with no entity, then rebuilds its items and refreshes field
     * from the library when both are set.
     */
    private void initFieldVal() {
        setMustInputOfOperation();
        DynamicObject entity = (DynamicObject) this.getModel().getValue("entity");
        if (entity == null) {
            return;
        }
        ComboEdit operationEdit = (ComboEdit) this.getControl("applyoperationshow");
        // Replaces the items each call, so switching entities drops the previous entity's
        // operations.
        operationEdit.setComboItems(initComboFieldVal(entity.getString("number")));

        // Keeps field in step with a library that is already chosen when the form binds.
        if (this.getModel().getValue("bizrulelibrary") != null) {
            getModel().setValue("field", ((DynamicObject) getModel().getValue("bizrulelibrary")).getString("field"));
        }
    }

    /**
     * Empty when the entity has no operations. Non-entity operation types and keys ending in
     * "andnew" are skipped. Captions read "name(key)" with the name in the current language, for
     * example "Save(save)", and an empty name where the operation has none in that language.
     */
    private List<ComboItem> initComboFieldVal(String entityNumber) {

        List<ComboItem> comboItemList = new ArrayList<>();
        List<Map<String, Object>> operateList = EntityMetadataCache.getDataEntityOperate(entityNumber);
        // An empty list leaves the combo with no choices.
        if (operateList == null || operateList.size() == 0) {
            return comboItemList;
        }
        operateList.stream().forEach(map -> {
            String operateKey = (String) map.get("key");
            String opTypeId = (String) map.get("type");
            if (!OperationTypeCache.isEntityOperation(opTypeId) || operateKey.endsWith("andnew")) {
                return;
            }
            ComboItem comboItem = new ComboItem();
            String name = (String) ((LinkedHashMap) map.get("name")).get(Lang.get().toString());
            comboItem.setCaption(new LocaleString(new StringBuffer(name != null ? name : "").append("(").append(operateKey).append(")").toString()));
            comboItem.setValue(operateKey);
            comboItemList.add(comboItem);
        });
        return comboItemList;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        // Limits the library list to rows whose entity number equals the chosen entity's number.
        if ("bizrulelibrary".equals(key)) {
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            DynamicObject entity = (DynamicObject) getModel().getValue("entity");
            showParameter.getListFilterParameter().setFilter(new QFilter("entity.number", "=", entity == null ? "" : entity.getString("number")));
        }
        else if ("entity".equals(key)) {
            List<String> numberList = new ArrayList<>(10);
            // Reads every fnumber from the meta design rows whose fmasterid is not a single blank;
            // try-with-resources closes the DataSet.
            try (DataSet dataSet = DB.queryDataSet("InterQueryMeta", DBRoute.of("sys.meta"), "select fnumber from t_meta_entitydesign where fmasterid != ' '")) {
                while (dataSet.hasNext()) {
                    numberList.add(dataSet.next().getString("fnumber"));
                }
            }
            // With no numbers found, no filter is set and the entity list is shown unfiltered.
            if (numberList.size() > 0) {
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                showParameter.getListFilterParameter().setFilter(new QFilter("number", "not in", numberList));
            }

        }
    }

    //设置字段为必录字段
    private void setMustInputOfOperation() {
        ComboEdit operationEdit = (ComboEdit) this.getControl("applyoperationshow");
        operationEdit.setMustInput(true);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Resets applyoperation and field before the close check, matching the reset done after
        // binding for the display field.
        this.setShowFieldNoChanged("applyoperation");
        IFormView parentView = this.getView().getParentView();
        if( parentView instanceof ListView) {
            // Refreshes a parent list view after this form closes.
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
        }
    }

    /**
     * "field" is always cleared as well. Each name must be a property of the entity type, or the
     * lookup finds nothing to read.
     */
    private void setShowFieldNoChanged(String field) {
        DataEntityState entityState = this.getModel().getDataEntity().getDataEntityState();
        DataEntityPropertyCollection props = this.getModel().getDataEntityType().getProperties();
        entityState.setBizChanged(props.get(field).getOrdinal(), Boolean.FALSE);
        entityState.setBizChanged(props.get("field").getOrdinal(), Boolean.FALSE);
    }
}
