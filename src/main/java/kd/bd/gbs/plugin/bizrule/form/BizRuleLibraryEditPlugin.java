/*
 * Form plugin for editing a rule library entry. Choosing an entity and a validate type fills the
 * fieldshow combo with that entity's fields, filtered by type, and decides which of fieldshow,
 * validatemsg, functionview and one of three level combos are mandatory. The three level combos
 * all write into one "level" value, and LEVEL_MAP decides which stored level a combo may keep when
 * the type changes. The functionview button opens the gbs_bizruleformula form modally with the
 * entity's field tree and the current formula; its close callback writes the returned expression
 * back. The entity is locked once a gbs_bizrule uses it, unless the form was opened as a copy.
 */
package kd.bd.gbs.plugin.bizrule.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizRuleLibraryEditPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {
    /**
     * Maps each level combo to the level codes it accepts. level0 accepts "0" and "2"; level1 and
     * level2 share one set with "0", "1" and "2". Example: with level "1", switching to type "0"
     * uses level0, whose set lacks "1", so level0 is cleared.
     */
    private static final Map<String, Set<String>> LEVEL_MAP = new HashMap<>(16);

    /**
     * Action id that ties the formula form's result back to closedCallBack.
     */
    private static final String CALLBACK_GETFUNCVALUE = "getfuncvalue";

    static {
        Set<String> mustInputSet = new HashSet<>(16);
        mustInputSet.add("0");
        mustInputSet.add("2");
        Set<String> formatSet = new HashSet<>(16);
        formatSet.add("0");
        formatSet.add("1");
        formatSet.add("2");

        LEVEL_MAP.put("level0", mustInputSet);
        LEVEL_MAP.put("level1", formatSet);
        LEVEL_MAP.put("level2", formatSet);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit entityEdit = (BasedataEdit) this.getView().getControl("entity");
        entityEdit.addBeforeF7SelectListener(this);
        // Clicks on functionview open the formula editor in click.
        this.addClickListeners("functionview");
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String entityNumber = dataEntity.getString("entity.number");
        // Without an entity, binding stops here and fieldshow keeps no items.
        if(StringUtils.isEmpty(entityNumber)) {
            return ;
        }
        // Checks the lock before the combo is filled.
        checkRefByEntity(entityNumber);
        ComboEdit keyFieldEdit = (ComboEdit) this.getControl("fieldshow");

        keyFieldEdit.setComboItems(initComboFieldVal(entityNumber, this.getModel().getDataEntity().getString("validatetype")));
        // Shows the stored field in the display combo, whose items were set just above.
        this.getModel().setValue("fieldshow", this.getModel().getValue("field"));
        String validateType = (String) this.getModel().getValue("validatetype");
        // Also rewrites the level combos from "level" through setLevelField, so they match the
        // stored level after binding.
        setMustInputOfField(validateType, keyFieldEdit);
        // Reverts the bind-time copy to not-changed so it is not counted as a user edit.
        setShowFieldNoChanged("fieldshow");
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        String key = control.getKey();
        if("functionview".equals(key)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("gbs_bizruleformula");
            //实体编码
            Object entityObj = this.getModel().getValue("entity");
            // Needs an entity to build the field tree, so the form is not opened without one.
            if (entityObj == null) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("请先选择实体。", "BizRuleLibraryEditPlugin_0", "bd-gbs-plugin", new Object[0]));
                return;
            }
            String entityNum = ((DynamicObject) entityObj).getString("number");
            // 获取实体模型
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNum);
            BillTreeBuildParameter parameter = new BillTreeBuildParameter(mainEntityType);
            // 显示主键字段
            parameter.setIncludePKField(true);
            // 根据自定义参数获取实体的树实体
            TreeNode nodes = EntityParseHelper.buildBillTreeNodes(parameter);
            // 序列化为JSON对象
            String nodesJson = SerializationUtils.toJsonString(nodes);
            CRFormula formula = new CRFormula();
            // expvalue holds the expression and functionview its display text; both go to the
            // formula form as JSON under "formula", with the tree under "treenodes".
            formula.setExpression((String)this.getModel().getValue("expvalue"));
            formula.setExprTran((String) this.getModel().getValue("functionview"));
            String formulaJson = SerializationUtils.toJsonString(formula);
            showParameter.getCustomParams().put("formula", formulaJson);
            showParameter.getCustomParams().put("treenodes", nodesJson);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack callBack = new CloseCallBack(this, CALLBACK_GETFUNCVALUE);
            showParameter.setCloseCallBack(callBack);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A close with no return data leaves expvalue and functionview as they were.
        if (CALLBACK_GETFUNCVALUE.equals(key) && returnData != null) {
            CRFormula formula = SerializationUtils.fromJsonString((String) returnData, CRFormula.class);
            getModel().setValue("expvalue", formula.getExpression());
            // functionview receives the description from the formula form, so the button shows
            // readable text while expvalue keeps the expression.
            getModel().setValue("functionview", formula.getExprDesc());
        }
    }

    // 如果当前实体已经被引用则实体不能修改
    private void checkRefByEntity(String entityNumber){
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        // Without custom params the entity stays editable.
        if(customParams == null) {
            return;
        }
        Object iscopy = customParams.get("iscopy");
        // An absent iscopy counts as false; a present value must be a Boolean for the cast.
        Boolean isCopyFrom = Boolean.FALSE;
        if (Objects.nonNull(iscopy)) {
            isCopyFrom = (Boolean)iscopy;
        }
        // A copy keeps the entity editable even when a gbs_bizrule already uses it.
        if(QueryServiceHelper.exists("gbs_bizrule", new QFilter[]{new QFilter("entity.number", "=", entityNumber)}) && !isCopyFrom) {
            this.getView().setEnable(false, "entity");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // Either change can alter which fields are listed and which controls are mandatory, so
        // both rebuild.
        if (StringUtils.equals(propertyName, "entity") || StringUtils.equals(propertyName, "validatetype")) {
            initFieldVal();
        }
        else if (StringUtils.equals(propertyName, "level0")) {
            // Each level combo copies its value into "level", so the combo edited last decides the
            // stored level.
            this.getModel().setValue("level", this.getModel().getValue("level0"));

        }
        else if (StringUtils.equals(propertyName, "level1")) {
            this.getModel().setValue("level", this.getModel().getValue("level1"));

        }
        else if (StringUtils.equals(propertyName, "level2")) {
            this.getModel().setValue("level", this.getModel().getValue("level2"));
        }
    }

    private void initFieldVal() {
        if(this.getModel().getDataEntity() == null){
            return;
        }
        String validateType = (String) this.getModel().getValue("validatetype");
        ComboEdit keyFieldEdit = (ComboEdit) this.getControl("fieldshow");
        setMustInputOfField(validateType, keyFieldEdit);
        // fieldshow is cleared even when no entity is chosen, so a field key from the previous
        // entity or type does not stay selected.
        this.getModel().setValue("fieldshow", null);
        DynamicObject entity = (DynamicObject) this.getModel().getValue("entity");
        if (entity == null) {
            return;
        }
        keyFieldEdit.setComboItems(initComboFieldVal(entity.getString("number"), validateType));
    }

    private List<ComboItem> initComboFieldVal(String entityNumber, String validateType) {
        List<ComboItem> comboItemList = new ArrayList<>(10);
        // With no validate type no fields are offered, even when an entity is chosen.
        if (StringUtils.isEmpty(validateType)) {
            return comboItemList;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
        addCombo(allFields, comboItemList, validateType);
        return comboItemList;
    }

    private void addCombo(Map<String, IDataEntityProperty> allFields, List<ComboItem> comboItemList, String validateType) {
        if (allFields == null) {
            return;
        }

        // Type "1" keeps only text fields; type "0" skips mandatory FieldProp or BasedataProp
        // fields; any other type keeps every field. The value is the map key, and the caption
        // reads "display name(property name)", with an empty name when none is set.
        allFields.forEach((num, pro) -> {
            if ("1".equals(validateType)) {
                if (!(pro instanceof TextProp)) {
                    return;
                }
            }

            if ("0".equals(validateType)) {
                if ((pro instanceof FieldProp && ((FieldProp) pro).isMustInput()) || (pro instanceof BasedataProp && (( BasedataProp )pro ).isMustInput())) {
                    return;
                }
            }
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(new StringBuffer(pro.getDisplayName() != null ? pro.getDisplayName().getLocaleValue() : "").append("(").append(pro.getName()).append(")").toString()));
            comboItem.setValue(num);
            comboItemList.add(comboItem);
        });
    }

    //根据校验类型设置字段是否必录
    private void setMustInputOfField(String validateType, ComboEdit keyFieldEdit) {
        // Clears the flags first, so leaving type "3" drops the mandatory marks on validatemsg and
        // functionview.
        setDefaultMustInput();
        // Type "0" uses level0, "1" uses level1 and "3" uses level2; any other value, null
        // included, leaves fieldshow optional and no level combo is set.
        if ("0".equals(validateType) || "1".equals(validateType) || "3".equals(validateType)) {
            if ("0".equals(validateType)) {
                setLevelField("level0");
            }else if ("1".equals(validateType)) {
                setLevelField("level1");
            }else {
                setLevelField("level2");
                ((FieldEdit) this.getView().getControl("validatemsg")).setMustInput(true);
                ((FieldEdit) this.getView().getControl("functionview")).setMustInput(true);
            }
            keyFieldEdit.setMustInput(true);
        }
        else {
            keyFieldEdit.setMustInput(false);
        }
    }

    private void setDefaultMustInput() {
        ((FieldEdit) this.getView().getControl("validatemsg")).setMustInput(false);
        ((FieldEdit) this.getView().getControl("functionview")).setMustInput(false);
    }

    private void setLevelField(String levelField) {
        ComboEdit levelEdit = (ComboEdit) this.getControl(levelField);
        levelEdit.setMustInput(true);
        // Keeps "level" in the combo only when that code is in the combo's set in LEVEL_MAP;
        // otherwise the combo is cleared.
        if (this.getModel().getValue("level") != null && LEVEL_MAP.containsKey(levelField) && LEVEL_MAP.get(levelField).contains(this.getModel().getValue("level"))) {
            this.getModel().setValue(levelField, this.getModel().getValue("level"));
        }
        else {
            this.getModel().setValue(levelField, null);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Clears the change flags of field and of the level combos that setLevelField writes
        // (level0, level1, level2) before the close check.
        this.setShowFieldNoChanged("field","level0","level1","level2");
        IFormView parentView = this.getView().getParentView();
        if( parentView instanceof ListView) {
            // Refreshes the parent list after closing.
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
        }
    }

    private void setShowFieldNoChanged(String... fields) {
        if(fields == null || fields.length == 0){
            return;
        }
        DataEntityState entityState = this.getModel().getDataEntity().getDataEntityState();
        DataEntityPropertyCollection props = this.getModel().getDataEntityType().getProperties();
        // Each name must be a property of the entity type, or the lookup has nothing to read.
        Arrays.stream(fields).forEach(field ->
            entityState.setBizChanged(props.get(field).getOrdinal(), Boolean.FALSE)
                );
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        // Excludes every fnumber from the meta design rows whose fmasterid is not a single blank;
        // with none found, the entity list stays unfiltered.
        if ("entity".equals(key)) {
            List<String> numberList = new ArrayList<>(10);
            try (DataSet dataSet = DB.queryDataSet("InterQueryMeta", DBRoute.of("sys.meta"), "select fnumber from t_meta_entitydesign where fmasterid != ' '")) {
                while (dataSet.hasNext()) {
                    numberList.add(dataSet.next().getString("fnumber"));
                }
            }
            if (numberList.size() > 0) {
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                showParameter.getListFilterParameter().setFilter(new QFilter("number", "not in", numberList));
            }

        }
    }
}
