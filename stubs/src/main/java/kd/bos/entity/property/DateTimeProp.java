// Stand-in for the host platform: a date / date-time field property.
package kd.bos.entity.property;

import kd.bos.standin.FieldDef;

public class DateTimeProp extends FieldProp {
    public DateTimeProp(String name, FieldDef def) {
        super(name, def);
    }
}
