// Stand-in for the host platform: a multi-language text field property.
package kd.bos.entity.property;

import kd.bos.standin.FieldDef;

public class MuliLangTextProp extends TextProp {
    public MuliLangTextProp(String name, FieldDef def) {
        super(name, def);
    }
}
