// Stand-in for the host platform: a text field property.
package kd.bos.entity.property;

import kd.bos.standin.FieldDef;

public class TextProp extends FieldProp {
    public TextProp(String name, FieldDef def) {
        super(name, def);
    }
}
