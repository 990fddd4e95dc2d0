// Stand-in for the host platform: which plug-in gets closedCallBack when a shown form closes.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack {
    private final IFormPlugin plugin;
    private final String pluginName;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.pluginName = null;
        this.actionId = actionId;
    }
    /** The plug-in of the opener named by its class name. */
    public CloseCallBack(String pluginName, String actionId) {
        this.plugin = null;
        this.pluginName = pluginName;
        this.actionId = actionId;
    }
    public IFormPlugin getPlugin() { return plugin; }
    public String getPluginName() { return pluginName; }
    public String getActionId() { return actionId; }
}
