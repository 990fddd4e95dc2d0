package kd.bd.gbs.plugin.imsc.ricc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Ctx;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/** Session, stored records and readers shared by the config centre tests. */
abstract class RiccFixture {
    static final long USER = 7L;
    static final long INIT_CONFIG = 1367275628033736704L;

    @BeforeEach
    void start() {
        Host.reset();
        Ctx.login(USER);
    }

    /** Stores a record of the entity with the given field values (name, value, ...); returns its id. */
    static Object put(String entity, Object... values) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            o.set((String) values[i], values[i + 1]);
        }
        Store.put(o);
        return o.getPkValue();
    }

    /** Changes a field of the parameter record. */
    static void param(String field, Object value) {
        DynamicObject config = Store.get("ricc_initconfig", INIT_CONFIG);
        config.set(field, value);
        Store.put(config);
    }

    /** Opens the list form over the entity with custom params (name, value, ...). */
    static View list(String formId, String entity, Object... params) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        p.setBillFormId(entity);
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return Host.open(p);
    }

    /** The controls added to a container at run time (and its defined ones). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> items(View v, String container) {
        Object items = v.controlState(container, "items");
        return items == null ? new ArrayList<>() : (List<Map<String, Object>>) items;
    }

    /** The value of an item's property (e.g. "name") by item key, or null. */
    static Object item(View v, String container, String key, String property) {
        for (Map<String, Object> m : items(v, container)) {
            if (key.equals(m.get("key"))) {
                return m.get(property);
            }
        }
        return null;
    }
}
