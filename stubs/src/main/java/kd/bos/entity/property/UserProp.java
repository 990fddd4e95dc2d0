// Stand-in for the host platform: a user (bos_user) reference property.
package kd.bos.entity.property;

import kd.bos.standin.FieldDef;

public class UserProp extends BasedataProp {
    public UserProp(String name, FieldDef def) {
        super(name, def);
    }
}
