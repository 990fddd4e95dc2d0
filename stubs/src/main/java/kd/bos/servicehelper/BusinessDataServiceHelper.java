// Stand-in for the host platform: loads whole objects from the stand-in store (copies) and creates new ones.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /** The stored objects matching the filters (whole objects; the select list does not narrow them). */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return Store.select(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The stored objects matching the filters, at most top of them (top < 0: all; orderBy is not applied). */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> l = Store.select(entityName, filters);
        return (top < 0 || top >= l.size() ? l : l.subList(0, top)).toArray(new DynamicObject[0]);
    }

    /** The stored objects matching the filters by pk, in storing order. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> m = new LinkedHashMap<>();
        for (DynamicObject o : Store.select(entityName, filters)) {
            m.put(o.getPkValue(), o);
        }
        return m;
    }

    /** The first stored object matching the filters, or null. */
    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        List<DynamicObject> l = Store.select(entityName, filters);
        return l.isEmpty() ? null : l.get(0);
    }

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    /** The stored object with that pk, or null when there is none. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        Store.type(entityName);
        return Store.get(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return loadSingle(pk, type.getName());
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    /** The stored objects with those pks (missing ones left out). */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> l = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject o = Store.get(type.getName(), pk);
            if (o != null) {
                l.add(o);
            }
        }
        return l.toArray(new DynamicObject[0]);
    }

    /** As loadSingle; the stand-in keeps no separate cache. */
    public static DynamicObject loadSingleFromCache(String entityName, String selectFields, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(Store.type(entityName));
    }
}
