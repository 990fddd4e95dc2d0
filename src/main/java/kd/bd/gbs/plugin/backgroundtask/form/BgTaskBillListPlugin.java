package kd.bd.gbs.plugin.backgroundtask.form;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * Joins a bill list to the background task sidebars: tells the list sidebar the list's bill type and
 * page, and on openSlipByBgTask opens the detail sidebar of the given bill.
 */
public class BgTaskBillListPlugin extends AbstractListPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        AppCache.get("gbs").put("billType", getView().getEntityId());
        AppCache.get("gbs").put("pageId", getView().getPageId());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if ("openSlipByBgTask".equals(operate.getOperateKey())) {
            OperateOption option = operate.getOption();
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("gbs_bgtaskdetailsidebar");
            showParameter.setCustomParam("billType", option.getVariableValue("billType"));
            showParameter.setCustomParam("billId", option.getVariableValue("billId"));
            getView().showForm(showParameter);
        }
    }
}
