package kd.bd.gbs.plugin.flowcard;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bd.gbs.core.flow.business.BusinessFlowCardServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Ctx;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.View;
import org.junit.jupiter.api.BeforeEach;

/** Shared set-up of the flow tests: a logged-in user, flows and portal cards; what the graph control was sent. */
abstract class Flows {
    static final long USER = 7L;

    @BeforeEach
    void setUp() {
        Host.reset();
        Ctx.reset();
        Ctx.login(USER);
        DynamicObject user = Store.get("bos_user", USER);
        user.set("theme", "#276ff5");
        Store.put(user);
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
        DynamicObject layout = BusinessDataServiceHelper.newDynamicObject("bos_mainpagelayout");
        layout.set("bizapp", appId);
        Store.put(layout);
        DynamicObject card = BusinessDataServiceHelper.newDynamicObject("bos_mainpagecardconfig");
        card.set("cardtype", "bos_card_custom");
        card.set("config", new JSONObject().fluentPut("formid", "gbs_flowcard").fluentPut("flowids", flowIds).toJSONString());
        card.set("mainpagelayout", layout);
        Store.put(card);
        return card.getPkValue();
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
