package kd.bd.gbs.plugin.largeboard.form;

import java.util.ArrayList;
import java.util.List;

import kd.bd.gbs.plugin.HostFixture;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.Store;
import kd.bos.standin.View;
import kd.bos.mvc.list.ListView;

/** Stored records and opened lists shared by the large-board form tests. */
abstract class FormsFixture extends HostFixture {

    /** Opens the list of a bill form with custom params (name, value, ...). */
    static ListView list(String billFormId, Object... params) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(billFormId);
        return (ListView) open(p, params);
    }

    static List<Object> column(ListView list, String field) {
        List<Object> l = new ArrayList<>();
        for (DynamicObject o : list.rows()) {
            l.add(o.get(field));
        }
        return l;
    }

    static List<Object> stored(String entity, String field) {
        List<Object> l = new ArrayList<>();
        for (DynamicObject o : Store.all(entity)) {
            l.add(o.get(field));
        }
        return l;
    }

    /** The theme combo's values on a board or data-service form. */
    static List<Object> themes(View form) {
        List<Object> l = new ArrayList<>();
        form.comboItems("biztheme").forEach(i -> l.add(i.getValue()));
        return l;
    }

    static Object param(View v, String key) {
        return v.getFormShowParameter().getCustomParam(key);
    }
}
