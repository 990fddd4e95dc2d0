// Stand-in for the host platform: the runtime type of a base-data entity.
package kd.bos.entity;

import kd.bos.standin.EntityDef;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(EntityDef def) {
        super(def);
    }

    /** "number" when the entity has it, else null. */
    public String getNumberProperty() { return getEntityDef().fields.containsKey("number") ? "number" : null; }

    /** "name" when the entity has it, else null. */
    public String getNameProperty() { return getEntityDef().fields.containsKey("name") ? "name" : null; }

    /** The main organisation: the first field that references bos_org, or null. */
    public String getMainOrg() {
        return orgField() == null ? null : orgField().name;
    }
}
