// Stand-in for the host platform: base of portal card plug-ins. The card's config is the JSON "config" of the
// bos_mainpagecardconfig record named by custom param "cardid"; custom param "designmode" marks the layout designer.
package kd.bos.portal.pluginnew;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.Store;

public abstract class GridCardPlugin extends AbstractFormPlugin {

    /** A fresh read of the card's stored config. */
    public Map<String, String> getAllConfigMap() {
        DynamicObject card = card();
        JSONObject config = card == null || card.getString("config") == null ? null : JSON.parseObject(card.getString("config"));
        Map<String, String> m = new LinkedHashMap<>();
        if (config != null) {
            for (String k : config.keySet()) {
                m.put(k, config.getString(k));
            }
        }
        return m;
    }

    /** Stores the card's config. */
    public void updateAllConfigMap(Map<String, String> config) {
        DynamicObject card = card();
        card.set("config", JSON.toJSONString(config));
        Store.put(card);
    }

    public boolean isDesignMode() {
        return Boolean.TRUE.equals(getView().getFormShowParameter().getCustomParam("designmode"));
    }

    /** Draws the card; the host calls it when the card is loaded. */
    protected void refreshCard(Map<String, String> allConfigMap) {
    }

    @Override
    public void afterBindData(EventObject e) {
        refreshCard(getAllConfigMap());
    }

    private DynamicObject card() {
        return Store.get("bos_mainpagecardconfig", getView().getFormShowParameter().getCustomParam("cardid"));
    }
}
