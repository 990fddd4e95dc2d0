/*
 * Fills a large board edit form from the parameters it was opened with and narrows the business
 * theme dropdown. After new data is created, it copies name, parent bill number, theme name, theme
 * code and business theme from the custom parameters into the model. After binding, the biztheme
 * combo keeps only the items whose value starts with the bizmenu parameter. On close, the parent
 * view is refreshed.
 */
package kd.bd.gbs.plugin.largeboard.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;

public class LargeBoardEditPlugin extends AbstractFormPlugin {


    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        initBizThemeCombo();
    }

    @Override
    public void afterCreateNewData(EventObject e){
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object name = formShowParameter.getCustomParam("name");
        Object parentbillno = formShowParameter.getCustomParam("parentbillno");
        Object themename = formShowParameter.getCustomParam("themename");
        Object themecode = formShowParameter.getCustomParam("themecode");
        Object biztheme = formShowParameter.getCustomParam("biztheme");
        Object versionidentifier = formShowParameter.getCustomParam("versionidentifier");
        getModel().setValue("name",name);
        getModel().setValue("parentbillno",parentbillno);
        getModel().setValue("themename",themename);
        getModel().setValue("themecode",themecode);
        getModel().setValue("biztheme",biztheme);
        // A versionidentifier of "0" locks theme name and code; any other value, or none, leaves
        // them editable.
        if(versionidentifier != null && versionidentifier.toString().equals("0")){
            this.getView().setEnable(false,"themename");
            this.getView().setEnable(false,"themecode");
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e){
        super.beforeClosed(e);
        // Refreshes the parent view so it reflects what was edited here.
        this.getView().getParentView().updateView();
    }

    private void initBizThemeCombo(){
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // Without a non-empty bizmenu parameter the combo keeps every item defined on the field.
        if (!params.containsKey("bizmenu")){
            return;
        }
        String bizMenu = (String)params.get("bizmenu");
        if (bizMenu == null || bizMenu.isEmpty()){
            return;
        }
        ComboEdit bizThemeCombo = this.getView().getControl("biztheme");
        // Items come from the biztheme property metadata, not from the control, so filtering
        // always starts from the full defined list.
        List<ValueMapItem> comboItems = ((ComboProp) getModel().getDataEntityType().getProperty("biztheme")).getComboItems();
        // This is a prefix match: bizmenu "fin" keeps "fin01" and "finance" but drops "hr01".
        comboItems = comboItems.stream().filter(item -> item.getValue().startsWith(bizMenu)).collect(Collectors.toList());
        List<ComboItem> comboItemList = new ArrayList<>(comboItems.size());
        // Each kept ValueMapItem becomes a ComboItem, with its name as the caption and the same
        // value.
        comboItems.forEach(item -> {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(item.getName());
            comboItem.setValue(item.getValue());
            comboItemList.add(comboItem);
        });
        bizThemeCombo.setComboItems(comboItemList);
    }
}
