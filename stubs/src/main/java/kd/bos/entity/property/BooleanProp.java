// Stand-in for the host platform: a boolean field property.
package kd.bos.entity.property;

import kd.bos.standin.FieldDef;

public class BooleanProp extends FieldProp {
    public BooleanProp(String name, FieldDef def) {
        super(name, def);
    }
}
