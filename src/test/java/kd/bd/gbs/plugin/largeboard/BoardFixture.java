package kd.bd.gbs.plugin.largeboard;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Ctx;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/** Stored boards, components and data services shared by the large board tests, and the designer as the browser drives it. */
abstract class BoardFixture {
    static final long USER = 9L;
    static final String CTRL = "customcontrolap";

    @BeforeEach
    void start() {
        Host.reset();
        Ctx.login(USER);
    }

    static DynamicObject put(String entity, Object... fieldValues) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        Store.put(o);
        return o;
    }

    /** A published board. */
    static DynamicObject board(String billno, String name, Object... more) {
        DynamicObject b = put("gbs_largeboard", "billno", billno, "name", name, "ispublish", 1, "configtext_tag", "{\"bg\":\"dark\"}",
            "versiondescribe", "v1", "biztheme", "tda_arap", "themecode", "blue");
        return set(b, more);
    }

    /** A published component of the board; dataservice is the id of a stored data service or 0. */
    static DynamicObject diagram(String billno, String chartid, String type, long dataservice, Object... more) {
        DynamicObject d = put("gbs_diagram", "billno", billno, "chartid", chartid, "type", type, "name", chartid, "ispublish", 1,
            "titletag", "T-" + chartid, "width", 24, "configtext_tag", "{\"title\":{\"text\":\"" + chartid + "\"}}", "chartcontrol_tag", "{}",
            "dataservice", dataservice, "diagramnumber", 1);
        return set(d, more);
    }

    static DynamicObject set(DynamicObject o, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        Store.put(o);
        return o;
    }

    static DynamicObject dataService(String name, String type, Object... more) {
        return put("gbs_dataservice", concat(new Object[]{"number", name, "name", name, "servicetype", type}, more));
    }

    static Object[] concat(Object[] a, Object[] b) {
        Object[] r = new Object[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Opens a designer form with custom params (name, value, ...). */
    static View designer(String formId, Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            m.put((String) params[i], params[i + 1]);
        }
        p.setCustomParams(m);
        return Host.open(p);
    }

    /** Raises the custom control event and returns what the control sent to the browser afterwards, as plain JSON. */
    static JSONObject event(View v, String eventName, Object args) {
        v.customEvent(CTRL, eventName, args instanceof String ? (String) args : JSON.toJSONString(args));
        return data(v);
    }

    static JSONObject data(View v) {
        Object d = v.controlState(CTRL, "data");
        return d == null ? null : JSON.parseObject(JSON.toJSONString(d));
    }

    static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
