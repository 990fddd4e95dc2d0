// Stand-in for the host platform: the runtime type of a bill entity.
package kd.bos.entity;

import kd.bos.entity.property.MainOrgProp;
import kd.bos.standin.EntityDef;

public class BillEntityType extends MainEntityType {
    public BillEntityType(EntityDef def) {
        super(def);
    }

    /** "billno" when the bill has it, else null. */
    public String getBillNo() { return getEntityDef().fields.containsKey("billno") ? "billno" : null; }

    /** The main organisation: the first field that references bos_org, or null. */
    public MainOrgProp getMainOrgProperty() {
        return orgField() == null ? null : new MainOrgProp(orgField().name, orgField());
    }
}
