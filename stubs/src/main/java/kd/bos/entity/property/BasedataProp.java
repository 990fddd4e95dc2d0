// Stand-in for the host platform: a base-data reference property (value = the referenced DynamicObject).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.FieldDef;

public class BasedataProp extends DynamicProperty {
    public BasedataProp(String name, FieldDef def) {
        super(name, def);
    }

    public String getBaseEntityId() {
        return getDef().ref;
    }

    public boolean isMustInput() {
        return getDef().mustInput;
    }
}
