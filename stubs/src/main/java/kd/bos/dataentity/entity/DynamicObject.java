// Stand-in for the host platform: a data object backed by its DynamicObjectType (fields by name, dotted paths, <ref>_id).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Object[] values;
    private final DataEntityState state = new DataEntityState();
    private Object parent;

    /** An object of an empty type (no properties). */
    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.values = new Object[type.getProperties().size()];
        for (IDataEntityProperty p : type.getProperties()) {
            values[p.getOrdinal()] = p instanceof DynamicProperty ? ((DynamicProperty) p).newValue(this) : null;
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The owning object of an entry row (null for a header). */
    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public Object get(int ordinal) {
        return values[ordinal];
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    /** A field by name, "<ref>_id", or a dotted path through references ("billtype.number"). */
    public Object get(String name) {
        IDataEntityProperty p = type.getProperty(name);
        if (p != null) {
            return values[p.getOrdinal()];
        }
        if (name.endsWith("_id")) {
            IDataEntityProperty r = type.getProperty(name.substring(0, name.length() - 3));
            if (r != null) {
                Object v = values[r.getOrdinal()];
                return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : null;
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object v = get(name.substring(0, dot));
            return v instanceof DynamicObject ? ((DynamicObject) v).get(name.substring(dot + 1)) : null;
        }
        throw new IllegalArgumentException("Property " + name + " does not exist in " + type.getName());
    }

    public void set(String name, Object value) {
        IDataEntityProperty p = type.getProperty(name);
        if (p == null && name.endsWith("_id")) {
            p = type.getProperty(name.substring(0, name.length() - 3));
        }
        if (p == null) {
            throw new IllegalArgumentException("Property " + name + " does not exist in " + type.getName());
        }
        values[p.getOrdinal()] = p instanceof DynamicProperty ? ((DynamicProperty) p).convert(value, this) : value;
        state.setBizChanged(p.getOrdinal(), true);
    }

    @Override
    public Object getPkValue() {
        IDataEntityProperty p = type.getProperty("id");
        return p == null ? null : values[p.getOrdinal()];
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk == null ? null : pk.toString();
        }
        return v.toString();
    }

    public int getInt(String name) {
        Object v = get(name);
        return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0)
                : v.toString().trim().isEmpty() ? 0 : new BigDecimal(v.toString().trim()).intValue();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? 0L : v instanceof Number ? ((Number) v).longValue()
                : v.toString().trim().isEmpty() ? 0L : new BigDecimal(v.toString().trim()).longValue();
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(v.toString());
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(type.getName()).append('{');
        for (IDataEntityProperty p : type.getProperties()) {
            Object v = values[p.getOrdinal()];
            b.append(p.getOrdinal() == 0 ? "" : ", ").append(p.getName()).append('=')
                    .append(v instanceof DynamicObject ? ((DynamicObject) v).getDataEntityType().getName() + "#" + ((DynamicObject) v).getPkValue() : v);
        }
        return b.append('}').toString();
    }
}
