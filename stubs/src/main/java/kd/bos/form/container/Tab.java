// Stand-in for the host platform: tab control (active tab recorded as controlState(key, "activeTab")).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener l) { tabSelectListeners.add(l); }
    public List<TabSelectListener> getTabSelectListeners() { return tabSelectListeners; }
    public void activeTab(String tabKey) { view.state(key, "activeTab", tabKey); }
}
