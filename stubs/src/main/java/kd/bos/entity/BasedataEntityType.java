// Stand-in for the host platform: the runtime type of a base-data entity.
package kd.bos.entity;

import kd.bos.standin.EntityDef;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(EntityDef def) {
        super(def);
    }
}
