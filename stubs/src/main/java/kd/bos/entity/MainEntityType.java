// Stand-in for the host platform: the runtime type of an entity, built from its definition.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.standin.EntityDef;
import kd.bos.standin.FieldDef;

public class MainEntityType extends DynamicObjectType {
    private final EntityDef def;

    public MainEntityType(EntityDef def) {
        super(def.key);
        this.def = def;
        setDisplayName(new LocaleString(def.name));
        fill(this, def.fields, false);
    }

    /** The definition this type was built from. */
    public EntityDef getEntityDef() {
        return def;
    }

    /** The entity's table: the defined one, else t_<key> for bills and base data; blank for dynamic forms (no table). */
    public String getAlias() {
        return def.table != null ? def.table : "dynamic".equals(def.type) ? "" : "t_" + def.key;
    }

    public IDataEntityProperty getPrimaryKey() {
        return getProperty("id");
    }

    /** The first header field that references bos_org, or null. */
    FieldDef orgField() {
        for (FieldDef f : def.fields.values()) {
            if ("bos_org".equals(f.ref)) {
                return f;
            }
        }
        return null;
    }

    /** Every field of the header and of the entries and sub-entries, by field name (not id, seq, entries themselves). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> m = new LinkedHashMap<>();
        collect(this, m);
        return m;
    }

    private static void collect(DynamicObjectType t, Map<String, IDataEntityProperty> m) {
        for (IDataEntityProperty p : t.getProperties()) {
            if (p instanceof EntryProp && !(p instanceof MulBasedataProp)) {
                collect(((EntryProp) p).getItemType(), m);
            } else if (!"id".equals(p.getName()) && !("seq".equals(p.getName()) && !(t instanceof MainEntityType))) {
                m.putIfAbsent(p.getName(), p);
            }
        }
    }

    private static void fill(DynamicObjectType t, Map<String, FieldDef> fields, boolean row) {
        t.addProperty(new FieldProp("id", def("id", "id", 0L)));
        if (row && !fields.containsKey("seq")) {
            t.addProperty(new IntegerProp("seq", def("seq", "int", 0)));
        }
        for (FieldDef f : fields.values()) {
            if ("id".equals(f.name)) {
                continue;
            }
            t.addProperty(prop(f, row));
        }
    }

    private static DynamicProperty prop(FieldDef f, boolean row) {
        switch (f.type) {
            case "entry": {
                DynamicObjectType it = new DynamicObjectType(f.name);
                fill(it, f.entry, true);
                return row ? new SubEntryProp(f.name, f, it) : new EntryProp(f.name, f, it);
            }
            case "mulbasedata": {
                DynamicObjectType it = new DynamicObjectType(f.name);
                it.addProperty(new FieldProp("id", def("id", "id", 0L)));
                FieldDef ref = def("fbasedataid", "basedata", null);
                ref.ref = f.ref;
                it.addProperty(new BasedataProp("fbasedataid", ref));
                return new MulBasedataProp(f.name, f, it);
            }
            case "text": case "largetext": return new TextProp(f.name, f);
            case "multilang": return new MuliLangTextProp(f.name, f);
            case "int": return new IntegerProp(f.name, f);
            case "long": return new LongProp(f.name, f);
            case "decimal": return new DecimalProp(f.name, f);
            case "boolean": return new BooleanProp(f.name, f);
            case "date": case "datetime": return new DateTimeProp(f.name, f);
            case "combo": case "billstatus": return new ComboProp(f.name, f);
            case "basedata": return new BasedataProp(f.name, f);
            case "user": return new UserProp(f.name, f);
            default: return new FieldProp(f.name, f);
        }
    }

    private static FieldDef def(String name, String type, Object dflt) {
        FieldDef d = new FieldDef();
        d.name = name;
        d.type = type;
        d.dflt = dflt;
        d.column = "f" + name;
        return d;
    }
}
