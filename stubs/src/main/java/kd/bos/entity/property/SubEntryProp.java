// Stand-in for the host platform: a sub-entry (rows inside an entry row) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.FieldDef;

public class SubEntryProp extends EntryProp {
    public SubEntryProp(String name, FieldDef def, DynamicObjectType itemType) {
        super(name, def, itemType);
    }
}
