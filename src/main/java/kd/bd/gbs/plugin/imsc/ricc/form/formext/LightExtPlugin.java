/*
 * Fills in the three hooks of AbstractDynamicFormPlugin for a light-extension transfer button: its
 * key, its localized label, and ricc_bizobj_export as the form id used for the click.
 */
package kd.bd.gbs.plugin.imsc.ricc.form.formext;

import kd.bd.gbs.plugin.imsc.ricc.form.AbstractDynamicFormPlugin;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class LightExtPlugin extends AbstractDynamicFormPlugin implements TabSelectListener {
    /**
     * The button key returned by getBtKey, which differs from the config_transfer key used by the
     * other plugins in this package.
     */
    private static final String TRANSFER_PARAMETER = "transfer_lightext";

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {

    }

    @Override
    public String getBtKey() {
        return TRANSFER_PARAMETER;
    }

    @Override
    public LocaleString getBtName() {
        return new LocaleString(ResManager.loadKDString("轻扩展传输", "LightExtPlugin_0", "bd-gbs-plugin"));
    }

    @Override
    public String getBtClickShowFormId() {
        return "ricc_bizobj_export";
    }

}
