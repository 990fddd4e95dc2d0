// Stand-in for the host platform: an integer field property.
package kd.bos.entity.property;

import kd.bos.standin.FieldDef;

public class IntegerProp extends FieldProp {
    public IntegerProp(String name, FieldDef def) {
        super(name, def);
    }
}
