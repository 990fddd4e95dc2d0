// Stand-in for the host platform: writes objects straight into the stand-in store (no operation plug-ins).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.Store;

public final class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    /** Stores the objects (new ones get ids, set on the given objects too) and returns them. */
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject o : dataEntities) {
            Store.put(o);
        }
        return dataEntities;
    }

    /** Stores the objects of the type. */
    public static Object[] save(DynamicObjectType type, Object[] dataEntities) {
        for (Object o : dataEntities) {
            Store.put((DynamicObject) o);
        }
        return dataEntities;
    }

    /** Overwrites the stored records with the objects' ids; an object without a stored record is not written. */
    public static void update(DynamicObject[] dataEntities) {
        for (DynamicObject o : dataEntities) {
            Object pk = o.getPkValue();
            if (pk != null && Store.get(o.getDataEntityType().getName(), pk) != null) {
                Store.put(o);
            }
        }
    }
}
