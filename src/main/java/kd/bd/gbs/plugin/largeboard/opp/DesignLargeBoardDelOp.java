/*
 * Removes the charts of boards being deleted: at the start of the delete transaction it collects
 * the billno of each deleted board and deletes every gbs_diagram row whose billno is in that list,
 * since diagrams carry the billno of the board they belong to.
 */
package kd.bd.gbs.plugin.largeboard.opp;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * @ClassName DesignLargeBoardDelOp
 * @Description 报表设计模块- 删除看板
 */
public class DesignLargeBoardDelOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // A null or empty entity array skips the delete entirely.
        if (dataEntities != null && dataEntities.length > 0) {
            // 按看板编号删除关联的图表
            Object[] billNos = Arrays.stream(dataEntities).map(s -> {
                return s.getString("billno");
            }).toArray();
            if (billNos.length > 0) {
                DeleteServiceHelper.delete("gbs_diagram", new QFilter[]{new QFilter("billno", "in", billNos)});
            }
        }
    }

}
