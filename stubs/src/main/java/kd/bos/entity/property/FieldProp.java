// Stand-in for the host platform: a simple field property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.FieldDef;

public class FieldProp extends DynamicProperty {
    public FieldProp(String name, FieldDef def) {
        super(name, def);
    }

    public boolean isMustInput() {
        return getDef() != null && getDef().mustInput;
    }
}
