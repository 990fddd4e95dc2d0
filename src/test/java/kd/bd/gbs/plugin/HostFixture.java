package kd.bd.gbs.plugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Ctx;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/** What the areas' fixtures start from: an empty stand-in with USER logged in, records set field by field, forms opened with custom params. */
public abstract class HostFixture {
    protected static final long USER = 7L;

    @BeforeEach
    protected void freshHost() {
        Host.reset();
        Ctx.reset();
        Ctx.login(USER);
    }

    /** A new record of the entity with the fields (name, value, ...) set; not stored. */
    protected static DynamicObject record(String entity, Object... fieldValues) {
        return set(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues);
    }

    /** Sets the fields (name, value, ...) of the record, stores it and gives it back. */
    protected static DynamicObject put(DynamicObject o, Object... fieldValues) {
        Store.put(set(o, fieldValues));
        return o;
    }

    /** A new record of the entity with the fields (name, value, ...) set, stored. */
    protected static DynamicObject put(String entity, Object... fieldValues) {
        return put(record(entity, fieldValues));
    }

    private static DynamicObject set(DynamicObject o, Object[] fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return o;
    }

    protected static long id(DynamicObject o) {
        return (Long) o.getPkValue();
    }

    /** Opens the form with the custom params (name, value, ...). */
    protected static View open(FormShowParameter p, Object... params) {
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return Host.open(p);
    }

    /** A field of every row of an entry; a reference as its id. */
    protected static List<Object> column(View v, String entry, String field) {
        List<Object> l = new ArrayList<>();
        for (DynamicObject r : v.getModel().getEntryEntity(entry)) {
            Object o = r.get(field);
            l.add(o instanceof DynamicObject ? ((DynamicObject) o).getPkValue() : o);
        }
        return l;
    }

    /** The URLs the view opened, in order. */
    protected static List<Object> urls(View v) {
        List<Object> l = new ArrayList<>();
        for (Object[] a : v.clientActions()) {
            if ("openUrl".equals(a[0])) {
                l.add(a[1]);
            }
        }
        return l;
    }
}
