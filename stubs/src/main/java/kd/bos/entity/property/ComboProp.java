// Stand-in for the host platform: a combo (drop-down) field property (items in getDef().items).
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.standin.FieldDef;

public class ComboProp extends FieldProp {
    public ComboProp(String name, FieldDef def) {
        super(name, def);
    }

    /** The items of the definition; an item without a name shows its value. */
    public List<ValueMapItem> getComboItems() {
        List<ValueMapItem> l = new ArrayList<>();
        for (String v : getDef().items == null ? new ArrayList<String>() : getDef().items) {
            l.add(new ValueMapItem(v, new LocaleString(getDef().itemNames.getOrDefault(v, v))));
        }
        return l;
    }
}
