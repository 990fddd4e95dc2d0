package kd.bd.gbs.plugin.flowcard;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bd.gbs.core.flow.business.BusinessFlowCardServiceHelper;
import kd.bd.gbs.plugin.HostFixture;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.bos.standin.View;
import org.junit.jupiter.api.BeforeEach;

/** Shared set-up of the flow tests: a logged-in user, flows and portal cards; what the graph control was sent. */
abstract class Flows extends HostFixture {

    @BeforeEach
    void setUp() {
        put(Store.get("bos_user", USER), "theme", "#276ff5");
    }

    /** A flow saved as the editor saves it, with nodes of the given ids. */
    static Long flow(String name, String... nodeIds) {
        JSONArray nodes = new JSONArray();
        for (String id : nodeIds) {
            nodes.add(new JSONObject().fluentPut("id", id));
        }
        return BusinessFlowCardServiceHelper.saveFlowConfig(null, "demo_sales",
                new JSONObject().fluentPut("name", name).fluentPut("nodes", nodes));
    }

    /** A flow card on a page layout of the app (none when null) showing the flows. */
    static Object card(String appId, String flowIds) {
        DynamicObject layout = put("bos_mainpagelayout", "bizapp", appId);
        return put("bos_mainpagecardconfig", "cardtype", "bos_card_custom", "config",
                new JSONObject().fluentPut("formid", "gbs_flowcard").fluentPut("flowids", flowIds).toJSONString(),
                "mainpagelayout", layout).getPkValue();
    }

    static String config(Object cardId, String key) {
        return JSONObject.parseObject(Store.get("bos_mainpagecardconfig", cardId).getString("config")).getString(key);
    }

    /** The last message sent to the graph control. */
    static JSONObject sent(View v) {
        return (JSONObject) v.controlState("cusflow", "data");
    }

    static JSONObject sentData(View v) {
        return sent(v).getJSONObject("data");
    }

    static void event(View v, String name, Object args) {
        v.customEvent("cusflow", name, args == null ? null : args.toString());
    }
}
