/*
 * Before the save transaction of business rule library records, clears the fields that each
 * record's validation type does not use. The base hook runs first, then each entity is passed to
 * clearFieldValueByValidType, which picks one clear method by the validatetype code. Each clear
 * method only nulls fields on the in-memory entity, so the cleared values are what the operation
 * goes on to store.
 */
package kd.bd.gbs.plugin.bizrule.op;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * 按校验类型清空该类型不使用的字段值。
 */
public class BizRuleLibraryOp extends BizCommonOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // With no entities there is nothing to clear, so the loop is skipped.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        Arrays.stream(dataEntities).forEach(this::clearFieldValueByValidType);
    }

    private void clearFieldValueByValidType(DynamicObject entity) {
        String validType = entity.getString("validatetype");
        // Codes 0 to 3 select must-input, format, business and function rules; any other code
        // leaves the record unchanged.
        switch (validType) {
            case "0":
                this.clearFieldValueByMustInput(entity);
                break;
            case "1":
                this.clearFieldValueByFormat(entity);
                break;
            case "2":
                this.clearFieldValueByBusiness(entity);
                break;
            case "3":
                this.clearFieldValueByFunction(entity);
                break;
            default:
                break;
        }
    }

    /**
     * field is kept for this type, while the business type clears it.
     */
    private void clearFieldValueByMustInput(DynamicObject entity) {
        // Must-input rules clear every one of the seven rule-setting fields listed here.
        entity.set("serviceclass", null);
        entity.set("checktype", null);
        entity.set("expression", null);
        entity.set("validatemsg", null);
        entity.set("checknull", null);
        entity.set("expvalue", null);
        entity.set("functionview", null);
    }

    /**
     * Format rules keep field, checktype, expression, validatemsg and checknull, so only the
     * service class and the function values are cleared.
     */
    private void clearFieldValueByFormat(DynamicObject entity) {
        entity.set("serviceclass", null);
        entity.set("expvalue", null);
        entity.set("functionview", null);
    }

    /**
     * Business rules keep serviceclass, the one rule field this method leaves set, and clear the
     * field and every expression and function value.
     */
    private void clearFieldValueByBusiness(DynamicObject entity) {
        entity.set("field", null);
        entity.set("checktype", null);
        entity.set("expression", null);
        entity.set("validatemsg", null);
        entity.set("checknull", null);
        entity.set("expvalue", null);
        entity.set("functionview", null);
    }

    /**
     * Function rules keep field (the form makes it mandatory for this type), validatemsg, expvalue
     * and functionview.
     */
    private void clearFieldValueByFunction(DynamicObject entity) {
        entity.set("checktype", null);
        entity.set("expression", null);
        entity.set("checknull", null);
        entity.set("serviceclass", null);
    }

}
