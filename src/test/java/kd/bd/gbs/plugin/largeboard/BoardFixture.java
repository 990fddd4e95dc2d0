package kd.bd.gbs.plugin.largeboard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bd.gbs.plugin.HostFixture;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.standin.View;

/** Stored boards, components and data services shared by the large board tests, and the designer as the browser drives it. */
abstract class BoardFixture extends HostFixture {
    static final String CTRL = "customcontrolap";

    /** A published board. */
    static DynamicObject board(String billno, String name, Object... more) {
        return put(record("gbs_largeboard", "billno", billno, "name", name, "ispublish", 1, "configtext_tag", "{\"bg\":\"dark\"}",
            "versiondescribe", "v1", "biztheme", "tda_arap", "themecode", "blue"), more);
    }

    /** A published component of the board; dataservice is the id of a stored data service or 0. */
    static DynamicObject diagram(String billno, String chartid, String type, long dataservice, Object... more) {
        return put(record("gbs_diagram", "billno", billno, "chartid", chartid, "type", type, "name", chartid, "ispublish", 1,
            "titletag", "T-" + chartid, "width", 24, "configtext_tag", "{\"title\":{\"text\":\"" + chartid + "\"}}", "chartcontrol_tag", "{}",
            "dataservice", dataservice, "diagramnumber", 1), more);
    }

    static DynamicObject dataService(String name, String type, Object... more) {
        return put(record("gbs_dataservice", "number", name, "name", name, "servicetype", type), more);
    }

    /** Opens a designer form with custom params (name, value, ...). */
    static View designer(String formId, Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return open(p, params);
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
