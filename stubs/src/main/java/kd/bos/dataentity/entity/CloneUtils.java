// Stand-in for the host platform: deep copies of data entities, optionally without their primary keys.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.standin.Store;

public class CloneUtils {
    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    /** A deep copy of the object; with clearPrimaryKeyValue its id and its entry rows' ids are cleared. */
    public Object clone(DynamicObjectType type, Object dataEntity) {
        DynamicObject c = Store.copy((DynamicObject) dataEntity);
        if (clearPrimaryKeyValue) {
            clearIds(c);
        }
        return c;
    }

    private static void clearIds(DynamicObject o) {
        if (o.containsProperty("id")) {
            o.set("id", 0L);
        }
        for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp && !(p instanceof MulBasedataProp)) {
                for (DynamicObject row : (DynamicObjectCollection) o.get(p.getOrdinal())) {
                    clearIds(row);
                }
            }
        }
    }
}
