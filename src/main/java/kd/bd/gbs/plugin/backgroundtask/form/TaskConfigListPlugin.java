/*
 * After the list's "openglobalconfig" operation runs, opens the "gbs_globalconfig" bill as a modal
 * dialog.
 */
package kd.bd.gbs.plugin.backgroundtask.form;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;

public class TaskConfigListPlugin extends AbstractListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("openglobalconfig".equals(afterDoOperationEventArgs.getOperateKey())) {
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("gbs_globalconfig");
            // The key is fixed, so every invocation opens the same record whatever is selected in
            // the list.
            showParameter.setPkId(1010L);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        }
    }

}
