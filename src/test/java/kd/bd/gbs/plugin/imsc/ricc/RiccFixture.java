package kd.bd.gbs.plugin.imsc.ricc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.plugin.HostFixture;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/** Session, stored records and readers shared by the config centre tests. */
abstract class RiccFixture extends HostFixture {
    static final long INIT_CONFIG = 1367275628033736704L;

    /** Changes a field of the parameter record. */
    static void param(String field, Object value) {
        put(Store.get("ricc_initconfig", INIT_CONFIG), field, value);
    }

    /** Opens the list form over the entity with custom params (name, value, ...). */
    static View list(String formId, String entity, Object... params) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        p.setBillFormId(entity);
        return open(p, params);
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
