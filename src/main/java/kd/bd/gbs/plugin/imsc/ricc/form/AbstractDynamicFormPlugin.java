/*
 * Adds one button to a form's toolbar when new data is created, and opens another form in a new
 * main tab when that button is clicked. Subclasses supply the button key, caption and target form
 * id, and may override the toolbar key. Both listener registration and button creation read that
 * key, so they stay on the same toolbar. Two boolean custom parameters of this form decide whether
 * the button is enabled, and they are passed on to the opened form.
 */
package kd.bd.gbs.plugin.imsc.ricc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bd.gbs.core.imsc.ricc.util.SysParamHelper;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.control.BarItemAp;

public abstract class AbstractDynamicFormPlugin extends AbstractFormPlugin {

    private static final String TOOLBARAP = "toolbarap";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers for item clicks on the toolbar that afterCreateNewData adds the button to, so
        // clicks on that button reach itemClick.
        addItemClickListeners(getToolBarKey());
    }

    /**
     * 动态增加控件
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Container toolbar = (Container) getView().getControl(getToolBarKey());
        if (!Objects.isNull(toolbar)) {
            List<Map<String, Object>> items = new ArrayList<>();
            //动态创建
            BarItemAp addDataPacket = new BarItemAp();
            String btKey = getBtKey();
            addDataPacket.setId(btKey);
            addDataPacket.setKey(btKey);
            addDataPacket.setName(getBtName());
            boolean canAddPacket = canAddPacket();
            boolean supportAddToPacket = supportAddToPacket();
            // Both flags go to the helper before createControl, so whatever it sets on the bar
            // item is part of the created control.
            SysParamHelper.setBtnLockTips(addDataPacket, canAddPacket, supportAddToPacket);
            Map<String, Object> addPacketControl = addDataPacket.createControl();
            items.add(addPacketControl);
            toolbar.addControls(items);
            // The button is enabled only when both flags are true, so canAddPacket true with
            // supportAddToPacket absent leaves it disabled.
            getView().setEnable(canAddPacket && supportAddToPacket, getBtKey());
        }
    }

    private boolean canAddPacket() {
        Object canAddPacket = getView().getFormShowParameter().getCustomParam("canAddPacket");
        // A missing parameter gives false, and a value that is not a Boolean fails the cast.
        return canAddPacket != null && (boolean) canAddPacket;
    }

    private boolean supportAddToPacket() {
        Object supportAddToPacket = getView().getFormShowParameter().getCustomParam("supportAddToPacket");
        return supportAddToPacket != null && (boolean) supportAddToPacket;
    }

    protected String getToolBarKey() {
        return TOOLBARAP;
    };

    public abstract String getBtKey();

    public abstract LocaleString getBtName();

    public abstract String getBtClickShowFormId();


    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (getBtKey().equalsIgnoreCase(itemKey)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            String btClickShowFormId = getBtClickShowFormId();
            formShowParameter.setFormId(btClickShowFormId);
            // Appending the current page id gives the target page an id tied to this source page.
            formShowParameter.setPageId(btClickShowFormId + getView().getPageId());
            // Passes on this form's custom parameters, including both flags, and then sets
            // ServiceAppId on top of them.
            formShowParameter.setCustomParams(getView().getFormShowParameter().getCustomParams());
            formShowParameter.setCustomParam("ServiceAppId", "ricc");
            getView().showForm(formShowParameter);
        }
    }
}
