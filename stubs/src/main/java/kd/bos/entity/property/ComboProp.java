// Stand-in for the host platform: a combo (drop-down) field property (items in getDef().items).
package kd.bos.entity.property;

import kd.bos.standin.FieldDef;

public class ComboProp extends FieldProp {
    public ComboProp(String name, FieldDef def) {
        super(name, def);
    }
}
