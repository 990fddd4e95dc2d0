// Stand-in for the host platform: deletes stored records straight from the stand-in store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    /** Deletes the records matching the filters; returns how many. */
    public static int delete(String entityName, QFilter[] filters) {
        int n = 0;
        for (DynamicObject o : Store.select(entityName, filters)) {
            Store.remove(entityName, o.getPkValue());
            n++;
        }
        return n;
    }

    /** Deletes the records of the type with those pks. */
    public static int delete(DynamicObjectType type, Object[] pks) {
        for (Object pk : pks) {
            Store.remove(type.getName(), pk);
        }
        return pks.length;
    }
}
