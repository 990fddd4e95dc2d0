// Stand-in for the host platform: a multi-select base-data property (rows with fbasedataid = the referenced object).
package kd.bos.entity.property;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.FieldDef;

public class MulBasedataProp extends EntryProp {
    public MulBasedataProp(String name, FieldDef def, DynamicObjectType itemType) {
        super(name, def, itemType);
    }

    @Override
    public Object newValue(DynamicObject owner) {
        return new MulBasedataDynamicObjectCollection(getItemType(), owner);
    }

    /** null clears; a collection of rows (of any multi-basedata field), of referenced objects, or of ids (array or collection) fills the rows. */
    @Override
    public Object convert(Object v, DynamicObject owner) {
        DynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(getItemType(), owner);
        Iterable<?> items = v == null ? null : v instanceof Object[] ? Arrays.asList((Object[]) v)
                : v instanceof Iterable ? (Iterable<?>) v : Arrays.asList(v);
        if (items != null) {
            for (Object it : items) {
                if (it instanceof DynamicObject && ((DynamicObject) it).getDataEntityType() == getItemType()) {
                    rows.add((DynamicObject) it);
                    ((DynamicObject) it).setParent(owner);
                } else if (it instanceof DynamicObject && ((DynamicObject) it).getDataEntityType().getProperty("fbasedataid") != null) {
                    rows.addNew().set("fbasedataid", ((DynamicObject) it).get("fbasedataid"));
                } else if (it != null) {
                    DynamicObject row = rows.addNew();
                    row.set("fbasedataid", it);
                }
            }
        }
        return rows;
    }
}
