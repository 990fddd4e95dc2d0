/*
 * Adds a one-button toolbar to the top of the form when new data is created, and opens a parameter
 * transfer form when that button is clicked. afterCreateNewData builds toolbar metadata through
 * createToolBar and inserts it into the root container. onGetControl then supplies the runtime
 * Toolbar for the same key and registers this plugin as its click listener, which is how button
 * clicks reach itemClick. The two key constants tie these steps together, so each key must match
 * in all of them.
 */
package kd.bd.gbs.plugin.imsc.ricc.form.formext;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ToolbarAp;

public class BillParameterPlugin extends AbstractFormPlugin {

    private static final String CONFIG_PARAMETER = "config_transfer";
    /**
     * Serves both as the metadata key and id in createToolBar and as the key that onGetControl
     * matches, so changing it in only one place leaves the toolbar without a click listener.
     */
    private static final String RICC_TOOLBARAP = "ricc_toolbarap";

    @Override
    public void afterCreateNewData(EventObject e) {
        final ToolbarAp toolBar = createToolBar();
        // 插入工具条控件
        final Container rootContainer = (Container) this.getView().getRootControl();
        rootContainer.setView(this.getView());
        // A one-element list, because insertControls takes a list of control maps.
        final List<Map<String,Object>> controlList = new ArrayList<>(2);
        controlList.add(toolBar.createControl());
        // Index 0 puts the toolbar above every existing child of the root container.
        rootContainer.insertControls(0, controlList);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        final String itemKey = evt.getItemKey();
        // The comparison ignores case, so an item key of "CONFIG_TRANSFER" also opens the form.
        if (CONFIG_PARAMETER.equalsIgnoreCase(itemKey)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("ricc_billparam_transfer");
            // Appending the current page id gives one tab per page: for a page id "P1" the new
            // page id is "ricc_billparam_transferP1".
            formShowParameter.setPageId("ricc_billparam_transfer" + this.getView().getPageId());
            // Hands on this form's custom parameters; ServiceAppId is set after them, so it
            // overrides a parameter of the same name.
            formShowParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
            formShowParameter.setAppId("ricc");
            formShowParameter.setCustomParam("ServiceAppId", "ricc");
            this.getView().showForm(formShowParameter);
        }
    }

    private ToolbarAp createToolBar(){
        ToolbarAp toolbarAp = new ToolbarAp();
        toolbarAp.setKey(RICC_TOOLBARAP);
        toolbarAp.setId(RICC_TOOLBARAP);
        BarItemAp barItemAp = new BarItemAp();
        barItemAp.setId(CONFIG_PARAMETER);
        barItemAp.setKey(CONFIG_PARAMETER);
        barItemAp.setName(new LocaleString(ResManager.loadKDString("参数传输", "BillParameterPlugin_0", "bd-gbs-plugin")));
        // Index 0 makes the transfer button the first item of the toolbar.
        toolbarAp.getItems().add(0, barItemAp);
        toolbarAp.setBackColor("#fff");
        final Style style = new Style();
        final Padding padding = new Padding();
        // A left padding of 25px with the white background set above keeps the button off the form
        // edge.
        padding.setLeft("25px");
        style.setPadding(padding);
        toolbarAp.setStyle(style);
        return toolbarAp;
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        if (RICC_TOOLBARAP.equals(e.getKey())) {
            final Toolbar toolbar = new Toolbar();
            toolbar.setKey(RICC_TOOLBARAP);
            toolbar.setView(this.getView());
            // Without this listener the button is drawn, but its clicks never reach itemClick.
            toolbar.addItemClickListener(this);
            e.setControl(toolbar);
        }
    }
}
