/*
 * Fills in the three hooks of AbstractDynamicFormPlugin for a control-strategy transfer button:
 * its key, its localized label, and the id of the form named for display on click.
 */
package kd.bd.gbs.plugin.imsc.ricc.form.formext;

import kd.bd.gbs.plugin.imsc.ricc.form.AbstractDynamicFormPlugin;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;

public class CtrlStrategyPlugin extends AbstractDynamicFormPlugin {

    private static final String CONFIG_PARAMETER = "config_transfer";

    @Override
    public String getBtKey() {
        return CONFIG_PARAMETER;
    }

    @Override
    public LocaleString getBtName() {
        // The label comes from resource key CtrlStrategyPlugin_0 in the bd-gbs-plugin project.
        return new LocaleString(ResManager.loadKDString("配置传输", "CtrlStrategyPlugin_0", "bd-gbs-plugin"));
    }

    @Override
    public String getBtClickShowFormId() {
        return "ricc_bdctrlsty_transfer";
    }
}
