// Stand-in for the host platform: a decimal field property.
package kd.bos.entity.property;

import kd.bos.standin.FieldDef;

public class DecimalProp extends FieldProp {
    public DecimalProp(String name, FieldDef def) {
        super(name, def);
    }
}
