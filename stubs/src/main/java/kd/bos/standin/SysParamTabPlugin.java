// Stand-in for the host platform: the system-parameter form's own plug-in; keeps the selected tab page in the page cache (tabKey).
package kd.bos.standin;

import java.util.EventObject;

import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class SysParamTabPlugin extends AbstractFormPlugin implements TabSelectListener {
    @Override
    public void registerListener(EventObject e) {
        Tab tab = getControl("tabgroupap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent e) {
        getPageCache().put("tabKey", e.getTabKey());
    }
}
