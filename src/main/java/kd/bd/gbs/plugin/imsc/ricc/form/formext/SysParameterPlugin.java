/*
 * Supplies the transfer-button hooks of AbstractDynamicFormPlugin for system parameters and
 * manages the left panel of the split container. registerListener subscribes to the tabgroupap tab
 * group. After that, afterCreateNewData and every tab selection run showLeftPanel, which decides
 * what to do from the tabKey value held in the page cache.
 */
package kd.bd.gbs.plugin.imsc.ricc.form.formext;

import java.util.EventObject;

import kd.bd.gbs.plugin.imsc.ricc.form.AbstractDynamicFormPlugin;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.Tab;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class SysParameterPlugin extends AbstractDynamicFormPlugin implements TabSelectListener {

    private static final String SPLIT_CONTAINER = "splitcontainerap";
    private static final String TRANSFER_PARAMETER = "transfer_parameter";
    private static final String TREE_KEY = "paratree";
    private static final String SYS_PARAM_TRANSFER = "ricc_sysparam_transfer";

    /**
     * <p>功能描述：注册项注册动态表单事件监听器</p>.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        final Tab tab = this.getView().getControl("tabgroupap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        showLeftPanel();
    }

    private void showLeftPanel() {
        // Acts only when the cached tabKey is "tabpageapp"; for any other value, or when the value
        // is absent, nothing changes.
        if (!isSysPanel()) {
            SplitContainer sc = this.getView().getControl(SPLIT_CONTAINER);
            // Calls hidePanel on the left side with false as its second argument.
            sc.hidePanel(SplitDirection.left, false);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Reads the cached tabKey and not the event's tab, so the outcome depends on what the
        // cache holds at this moment.
        showLeftPanel();
    }

    private boolean isSysPanel() {
        String tabKey = this.getPageCache().get("tabKey");
        // A missing cache entry gives null, which is not "tabpageapp", so the method returns true.
        return !"tabpageapp".equals(tabKey);
    }

    @Override
    public String getBtKey() {
        return TRANSFER_PARAMETER;
    }

    @Override
    public LocaleString getBtName() {
        return new LocaleString(ResManager.loadKDString("参数传输", "SysParameterPlugin_0", "bd-gbs-plugin"));
    }

    @Override
    public String getBtClickShowFormId() {
        return SYS_PARAM_TRANSFER;
    }

}
