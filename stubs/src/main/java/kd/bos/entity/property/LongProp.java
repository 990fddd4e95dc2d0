// Stand-in for the host platform: a long field property.
package kd.bos.entity.property;

import kd.bos.standin.FieldDef;

public class LongProp extends FieldProp {
    public LongProp(String name, FieldDef def) {
        super(name, def);
    }
}
