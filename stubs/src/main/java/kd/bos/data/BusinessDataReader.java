// Stand-in for the host platform: reads stored records by primary key (the stand-in store is its cache).
package kd.bos.data;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.standin.Store;

public final class BusinessDataReader {
    private BusinessDataReader() { }

    /** The stored records of the type, keyed by the pks as given; missing ones are left out. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, MainEntityType type) {
        Map<Object, DynamicObject> m = new HashMap<>();
        for (Object pk : pks) {
            DynamicObject o = Store.get(type.getName(), pk);
            if (o != null) {
                m.put(pk, o);
            }
        }
        return m;
    }
}
