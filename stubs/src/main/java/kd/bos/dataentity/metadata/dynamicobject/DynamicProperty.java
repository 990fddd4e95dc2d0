// Stand-in for the host platform: base of all stand-in properties; converts values by the field's type word.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.standin.FieldDef;
import kd.bos.standin.Store;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final FieldDef def;
    int ordinal;

    public DynamicProperty(String name, FieldDef def) {
        this.name = name;
        this.def = def;
    }

    public String getName() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    /** The definition of the field (null for query-row columns). */
    public FieldDef getDef() {
        return def;
    }

    public LocaleString getDisplayName() {
        return def == null || def.caption == null ? null : new LocaleString(def.caption);
    }

    public Object getValue(DynamicObject dataEntity) {
        return dataEntity.get(ordinal);
    }

    public void setValue(DynamicObject dataEntity, Object value) {
        dataEntity.set(name, value);
    }

    public Class<?> getPropertyType() {
        switch (word()) {
            case "int": return Integer.class;
            case "long": return Long.class;
            case "decimal": return BigDecimal.class;
            case "boolean": return Boolean.class;
            case "date": case "datetime": return Date.class;
            case "multilang": return OrmLocaleValue.class;
            case "basedata": case "user": return DynamicObject.class;
            case "entry": case "mulbasedata": return DynamicObjectCollection.class;
            case "id": case "any": return Object.class;
            default: return String.class;
        }
    }

    /** The item type of entry / multi-basedata collections (null otherwise). */
    public DynamicObjectType getItemType() {
        return null;
    }

    /** The value a new object starts with. */
    public Object newValue(DynamicObject owner) {
        if (getItemType() != null) {
            return new DynamicObjectCollection(getItemType(), owner);
        }
        if ("multilang".equals(word())) {
            return new OrmLocaleValue();
        }
        return def == null ? null : convert(def.dflt, owner);
    }

    /** Converts a value set on this property to the stored form (a basedata id loads the referenced object). */
    public Object convert(Object v, DynamicObject owner) {
        switch (word()) {
            case "text": case "largetext": case "combo": case "billstatus":
                return v == null ? null : v instanceof LocaleString ? v.toString() : String.valueOf(v);
            case "multilang":
                if (v == null || v instanceof OrmLocaleValue) {
                    return v;
                }
                OrmLocaleValue l = new OrmLocaleValue();
                if (v instanceof java.util.Map) {
                    for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) v).entrySet()) {
                        l.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
                    }
                } else {
                    l.setLocaleValue(String.valueOf(v));
                }
                return l;
            case "int": {
                BigDecimal d = num(v);
                return d == null ? null : d.intValue();
            }
            case "long": {
                BigDecimal d = num(v);
                return d == null ? null : d.longValue();
            }
            case "decimal":
                return num(v);
            case "boolean":
                if (v instanceof Boolean) {
                    return v;
                }
                if (v instanceof Number) {
                    return ((Number) v).intValue() != 0;
                }
                return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
            case "date": case "datetime":
                if (v == null || v instanceof Date) {
                    return v;
                }
                if (v instanceof Number) {
                    return new Date(((Number) v).longValue());
                }
                String s = v.toString().trim();
                if (s.isEmpty()) {
                    return null;
                }
                return s.length() <= 10 ? java.sql.Date.valueOf(s) : java.sql.Timestamp.valueOf(s);
            case "basedata": case "user":
                if (v == null || v instanceof DynamicObject) {
                    return v;
                }
                if ("".equals(v.toString()) || "0".equals(v.toString())) {
                    return null;
                }
                return Store.get(def.ref, v);
            default:
                return v;
        }
    }

    private String word() {
        return def == null || def.type == null ? "any" : def.type;
    }

    private static BigDecimal num(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    @Override
    public String toString() {
        return name;
    }
}
