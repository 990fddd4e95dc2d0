package kd.bd.gbs.plugin.largeboard.form;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Ctx;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.View;
import kd.bos.mvc.list.ListView;

/** Stored records and opened lists shared by the large-board form tests. */
abstract class FormsFixture {
    static final long USER = 11L;

    @BeforeEach
    void start() {
        Host.reset();
        Ctx.reset();
        Ctx.login(USER);
    }

    /** Stores a new record of the entity with the fields (name, value, ...). */
    static DynamicObject put(String entity, Object... fieldValues) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        Store.put(o);
        return o;
    }

    /** Opens the list of a bill form with custom params (name, value, ...). */
    static ListView list(String billFormId, Object... params) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(billFormId);
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return (ListView) Host.open(p);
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

    static Object param(View v, String key) {
        return v.getFormShowParameter().getCustomParam(key);
    }
}
