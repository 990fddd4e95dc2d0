package kd.bd.gbs.plugin.flowcard.formplugin;

import java.util.EventObject;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * App menu selector of the flow editor (gbs_appmenulist). It starts from the menu passed in "menuid"; OK returns
 * the chosen menu as {formId: menu id, formName, appId}.
 */
public class AppMenuListPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object menuId = getView().getFormShowParameter().getCustomParam("menuid");
        if (menuId != null) {
            getModel().setValue("menu", menuId);
        }
    }

    @Override
    public void click(EventObject e) {
        DynamicObject menu = (DynamicObject) getModel().getValue("menu");
        if (menu != null) {
            getView().returnDataToParent(new JSONObject().fluentPut("formId", menu.getString("id"))
                    .fluentPut("formName", menu.getString("name")).fluentPut("appId", menu.getString("bizapp")));
            getView().close();
        }
    }
}
