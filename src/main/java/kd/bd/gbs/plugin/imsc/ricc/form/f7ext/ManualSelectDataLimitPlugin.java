/*
 * Stops the list's OK button when more rows are selected than the manual-selection limit stored in
 * the init config record.
 */
package kd.bd.gbs.plugin.imsc.ricc.form.f7ext;

import java.util.EventObject;

import kd.bd.gbs.core.imsc.ricc.util.SysParamHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description 手工选择限制
 */
public class ManualSelectDataLimitPlugin extends AbstractListPlugin {
    public static final String BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button btnOk = (Button) getControl(BTNOK);
        if (btnOk != null) {
            // The click listener is registered only when the list has an OK button control.
            btnOk.addClickListener(this);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        if (evt.getSource() instanceof Button) {
            Button btn = (Button) evt.getSource();
            String btnKey = btn.getKey();
            if (BTNOK.equals(btnKey)) {
                int selectedCount = getSelectedRows().size();
                // 限制个数
                DynamicObject initConfig = BusinessDataServiceHelper.loadSingleFromCache(SysParamHelper.INIT_CONFIG_ID, "ricc_initconfig");
                int limit = initConfig.getInt("batchpackmanualcount");
                // Only a count strictly above the limit is refused, so with a limit of 100 a
                // selection of 100 rows passes and 101 is refused; a limit of 0 refuses any
                // selection.
                if (selectedCount > limit) {
                    this.getView().showTipNotification(
                            String.format(
                                    ResManager.loadKDString("手工选择不允许超过%d条，请通过选择过滤条件进行查询。",
                                            "ManualSelectDataLimitPlugin_0",
                                            "bd-gbs-plugin"),
                                    limit));
                    // Cancelling the event stops the OK click from going ahead after the tip is
                    // shown.
                    evt.setCancel(true);
                }
            }
        }
    }
}
