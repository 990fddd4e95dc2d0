package kd.bd.gbs.plugin.bizrule.op;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * Common save operation of rule libraries and rules. The forms edit a display combo whose items are
 * built at run time (fieldshow on a library, applyoperationshow on a rule); before the save, its
 * value is written to the stored field (field, applyoperation) that the rest of the code reads.
 * A blank display value (e.g. a record saved without the form) leaves the stored field as it is.
 */
public class BizCommonOp extends AbstractOperationServicePlugIn {

    private static final String[][] SHOW_TO_STORED = {{"fieldshow", "field"}, {"applyoperationshow", "applyoperation"}};

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities == null) {
            return;
        }
        for (DynamicObject dataEntity : dataEntities) {
            for (String[] pair : SHOW_TO_STORED) {
                // Only the entity that has the display combo is written.
                if (dataEntity.getDataEntityType().getProperty(pair[0]) != null
                        && StringUtils.isNotBlank(dataEntity.getString(pair[0]))) {
                    dataEntity.set(pair[1], dataEntity.getString(pair[0]));
                }
            }
        }
    }
}
