// Stand-in for the host platform: the main organisation property of a bill.
package kd.bos.entity.property;

import kd.bos.standin.FieldDef;

public class MainOrgProp extends BasedataProp {
    public MainOrgProp(String name, FieldDef def) {
        super(name, def);
    }
}
