// Stand-in for the host platform: the one in-memory store of records (entity -> id -> object) and its query engine.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.EntityNotExistsException;
import kd.bos.orm.query.QFilter;

/**
 * Keeps every entity's records in static in-memory maps keyed by entity name and normalised id,
 * and hands out deep copies on each read so callers never hold the stored object. It evaluates
 * QFilter conditions in Java by expanding each header into one context per combination of the
 * entry and sub-entry rows that the selected fields and filters touch. Preset rows and metadata
 * records are added lazily, on an entity's first read.
 */
public final class Store {
    /**
     * Static, so every view in the process reads and writes the same records until reset();
     * nothing reaches a database, unlike the platform's own data services.
     */
    private static final Map<String, LinkedHashMap<String, DynamicObject>> DATA = new HashMap<>();
    private static final Set<String> FILLED = new java.util.HashSet<>();
    /** Ids are 64-bit-sized, as the host's are (past 2^31, so JSON reads them as Long). */
    private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000_000_000L);

    private Store() {
    }

    /** Clears all records and the app caches (the id counter keeps counting). */
    public static synchronized void reset() {
        DATA.clear();
        FILLED.clear();
        AppCache.reset();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Stores a deep copy, a (single-language) text left null as an empty one, as the host's text columns hold no null; gives the object (and its entry rows) new ids where they have none. */
    public static synchronized void put(DynamicObject o) {
        assignIds(o);
        DynamicObject c = copy(o);
        for (IDataEntityProperty p : c.getDataEntityType().getProperties()) {
            if (p instanceof TextProp && !(p instanceof MuliLangTextProp) && c.get(p.getOrdinal()) == null) {
                c.set(p.getName(), "");
            }
        }
        DATA.computeIfAbsent(o.getDataEntityType().getName(), k -> new LinkedHashMap<>()).put(key(o.getPkValue()), c);
    }

    /** A deep copy of the stored record (ids compared loosely: 12L == "12"), or null; "entity.entry[.subentry]" finds an entry row. */
    public static synchronized DynamicObject get(String entity, Object id) {
        if (entity.indexOf('.') > 0) {
            String[] path = entity.split("\\.");
            for (DynamicObject o : stored(path[0])) {
                DynamicObject row = row(o, path, 1, key(id));
                if (row != null) {
                    return copy(row);
                }
            }
            return null;
        }
        fill(entity);
        LinkedHashMap<String, DynamicObject> m = DATA.get(entity);
        DynamicObject o = m == null ? null : m.get(key(id));
        return o == null ? null : copy(o);
    }

    /** Deep copies of all stored records of the entity, in storing order. */
    public static synchronized List<DynamicObject> all(String entity) {
        List<DynamicObject> l = new ArrayList<>();
        for (DynamicObject o : stored(entity)) {
            l.add(copy(o));
        }
        return l;
    }

    private static DynamicObject row(DynamicObject o, String[] path, int depth, String id) {
        for (DynamicObject r : o.getDynamicObjectCollection(path[depth])) {
            DynamicObject found = depth + 1 < path.length ? row(r, path, depth + 1, id) : id.equals(key(r.getPkValue())) ? r : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static synchronized void remove(String entity, Object id) {
        LinkedHashMap<String, DynamicObject> m = DATA.get(entity);
        if (m != null) {
            m.remove(key(id));
        }
    }

    /** A deep copy (entries, references and multi-language values copied; change flags cleared). */
    public static DynamicObject copy(DynamicObject o) {
        DynamicObject c = new DynamicObject(o.getDataEntityType());
        for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
            c.set(p.getName(), copyValue(o.get(p.getOrdinal()), c));
        }
        c.setParent(o.getParent());
        c.getDataEntityState().clearBizChanged();
        return c;
    }

    /** Copies of the stored records of the entity that match all filters (an entry condition matches when one row does). */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters) {
        MainEntityType t = type(entity);
        List<String> paths = paths(null, filters);
        List<DynamicObject> l = new ArrayList<>();
        for (DynamicObject o : stored(entity)) {
            for (Map<String, DynamicObject> ctx : contexts(t, o, paths)) {
                if (matches(t, ctx, filters)) {
                    l.add(copy(o));
                    break;
                }
            }
        }
        return l;
    }

    /** Flat rows keyed by the select strings ("a.b c" / "a.b as c" give alias c); one row per entry row named in the query. */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        MainEntityType t = type(entity);
        List<String[]> cols = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String item : (selectFields == null ? "" : selectFields).split(",")) {
            String[] w = item.trim().split("\\s+");
            if (w[0].isEmpty()) {
                continue;
            }
            String[] col = {w[0], w.length == 3 && "as".equalsIgnoreCase(w[1]) ? w[2] : w[w.length - 1]};
            if (rowType.getProperty(col[1]) == null) {
                rowType.addProperty(new DynamicProperty(col[1], null));
                cols.add(col);
            }
        }
        List<String> paths = paths(cols, filters);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (DynamicObject o : stored(entity)) {
            for (Map<String, DynamicObject> ctx : contexts(t, o, paths)) {
                if (matches(t, ctx, filters)) {
                    DynamicObject row = new DynamicObject(rowType);
                    for (String[] col : cols) {
                        Object v = resolve(t, ctx, col[0]);
                        if (v == null && t.getProperty(col[0]) instanceof BasedataProp) {
                            v = 0L; // an empty base-data field selected by its bare name gives id 0
                        }
                        row.set(col[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v instanceof LocaleString ? v.toString() : v);
                    }
                    row.getDataEntityState().clearBizChanged();
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The type of a defined entity; EntityNotExistsException otherwise. */
    public static MainEntityType type(String entity) {
        MainEntityType t = Meta.type(entity);
        if (t == null) {
            throw new EntityNotExistsException(entity);
        }
        return t;
    }

    private static List<DynamicObject> stored(String entity) {
        fill(entity);
        LinkedHashMap<String, DynamicObject> m = DATA.get(entity);
        return m == null ? new ArrayList<>() : new ArrayList<>(m.values());
    }

    private static String key(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof Number) {
            try {
                return new BigDecimal(id.toString()).toBigIntegerExact().toString();
            } catch (ArithmeticException e) {
                return id.toString();
            }
        }
        return id == null ? "" : id.toString().trim();
    }

    private static boolean isNew(Object pk) {
        return pk == null || "".equals(key(pk)) || "0".equals(key(pk));
    }

    private static void assignIds(DynamicObject o) {
        if (o.containsProperty("id") && isNew(o.getPkValue())) {
            o.set("id", newId());
        }
        for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp) {
                for (DynamicObject row : (DynamicObjectCollection) o.get(p.getOrdinal())) {
                    assignIds(row);
                }
            }
        }
    }

    private static Object copyValue(Object v, DynamicObject owner) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection c = new DynamicObjectCollection(src.getDynamicObjectType(), owner);
            for (DynamicObject row : src) {
                DynamicObject r = copy(row);
                r.setParent(owner);
                c.add(r);
            }
            return c;
        }
        if (v instanceof DynamicObject) {
            return copy((DynamicObject) v);
        }
        if (v instanceof LocaleString) {
            LocaleString l = v instanceof OrmLocaleValue ? new OrmLocaleValue() : new LocaleString();
            l.putAll((LocaleString) v);
            return l;
        }
        if (v instanceof Date) {
            return ((Date) v).clone();
        }
        return v;
    }

    /**
     * The first time an entity is read: the preset records of its definition ("data", field -> value), then,
     * for entity objects, apps and form metadata (bos_formmeta), base data filled from the definitions. Records stored before keep their ids.
     */
    private static void fill(String entity) {
        if (!FILLED.add(entity) || Meta.type(entity) == null) {
            return;
        }
        LinkedHashMap<String, DynamicObject> m = DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>());
        JSONArray preset = Meta.json(entity).getJSONArray("data");
        for (int i = 0; preset != null && i < preset.size(); i++) {
            DynamicObject o = new DynamicObject(Meta.type(entity));
            JSONObject r = preset.getJSONObject(i);
            for (String k : r.keySet()) {
                o.set(k, r.get(k));
            }
            assignIds(o);
            o.getDataEntityState().clearBizChanged();
            m.putIfAbsent(key(o.getPkValue()), o);
        }
        if ("bos_formmeta".equals(entity)) {
            for (String k : Meta.keys()) {
                FormDef f = Meta.form(k);
                if (f == null || f.formType == null || m.containsKey(k)) {
                    continue;
                }
                DynamicObject o = new DynamicObject(Meta.type(entity));
                o.set("id", k);
                o.set("number", k);
                o.set("name", Meta.json(k).getString("name") == null ? k : Meta.json(k).getString("name"));
                o.set("modeltype", f.formType);
                o.set("parentid", Meta.json(k).getString("parent"));
                o.getDataEntityState().clearBizChanged();
                m.put(k, o);
            }
        }
        if (!("bos_entityobject".equals(entity) || "bos_devportal_bizapp".equals(entity))) {
            return;
        }
        for (String k : Meta.keys()) {
            EntityDef d = Meta.entity(k);
            String id = d == null ? null : "bos_entityobject".equals(entity) ? k : d.app;
            if (id == null || id.isEmpty() || m.containsKey(id)) {
                continue;
            }
            DynamicObject o = new DynamicObject(Meta.type(entity));
            o.set("id", id);
            o.set("number", id);
            o.set("name", "bos_entityobject".equals(entity) ? d.name : id);
            if (o.containsProperty("bizappid") && d.app != null) {
                o.set("bizappid", d.app);
            }
            if (o.containsProperty("parentid") && d.parent != null) {
                o.set("parentid", d.parent);
            }
            o.getDataEntityState().clearBizChanged();
            m.put(id, o);
        }
    }

    private static List<String> paths(List<String[]> cols, QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        if (cols != null) {
            for (String[] c : cols) {
                paths.add(c[0]);
            }
        }
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    f.collectProperties(paths);
                }
            }
        }
        return paths;
    }

    private static boolean matches(MainEntityType t, Map<String, DynamicObject> ctx, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(path -> resolve(t, ctx, path))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The entries (and sub-entries) a path runs through, and the index of its first field segment. */
    private static Object[] owner(MainEntityType t, String[] segs) {
        List<String> chain = new ArrayList<>();
        DynamicObjectType cur = t;
        int i = 0;
        while (i < segs.length && isEntry(cur.getProperty(segs[i]))) {
            cur = ((EntryProp) cur.getProperty(segs[i])).getItemType();
            chain.add(segs[i++]);
        }
        if (chain.isEmpty() && t.getProperty(segs[0]) == null) {
            for (IDataEntityProperty e : t.getProperties()) {
                if (!isEntry(e)) {
                    continue;
                }
                DynamicObjectType it = ((EntryProp) e).getItemType();
                if (it.getProperty(segs[0]) != null && !(it.getProperty(segs[0]) instanceof SubEntryProp)) {
                    chain.add(e.getName());
                    break;
                }
                for (IDataEntityProperty s : it.getProperties()) {
                    if (s instanceof SubEntryProp && ((EntryProp) s).getItemType().getProperty(segs[0]) != null) {
                        chain.add(e.getName());
                        chain.add(s.getName());
                        break;
                    }
                }
                if (!chain.isEmpty()) {
                    break;
                }
            }
        }
        return new Object[]{chain, i};
    }

    private static boolean isEntry(IDataEntityProperty p) {
        return p instanceof EntryProp && !(p instanceof MulBasedataProp);
    }

    @SuppressWarnings("unchecked")
    private static Object resolve(MainEntityType t, Map<String, DynamicObject> ctx, String path) {
        String[] segs = path.trim().split("\\.");
        Object[] ow = owner(t, segs);
        List<String> chain = (List<String>) ow[0];
        int i = (Integer) ow[1];
        DynamicObject obj = chain.isEmpty() ? ctx.get("") : ctx.get(chain.get(chain.size() - 1));
        if (obj == null) {
            return null;
        }
        if (i == segs.length) {
            return obj.getPkValue();
        }
        if (i + 1 < segs.length && obj.getDataEntityType().getProperty(segs[i]) instanceof MulBasedataProp) {
            // through a multi-basedata field: the values of all its rows
            List<Object> values = new ArrayList<>();
            for (DynamicObject row : obj.getDynamicObjectCollection(segs[i])) {
                values.add(row.get(String.join(".", java.util.Arrays.copyOfRange(segs, i + 1, segs.length))));
            }
            return values;
        }
        return obj.get(String.join(".", java.util.Arrays.copyOfRange(segs, i, segs.length)));
    }

    /** One context per combination of the rows of the entries the paths run through (a header alone when none). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, DynamicObject>> contexts(MainEntityType t, DynamicObject o, List<String> paths) {
        Set<String> need = new LinkedHashSet<>();
        for (String p : paths) {
            List<String> chain = (List<String>) owner(t, p.trim().split("\\."))[0];
            for (int i = 0; i < chain.size(); i++) {
                need.add(String.join("/", chain.subList(0, i + 1)));
            }
        }
        List<Map<String, DynamicObject>> ctxs = new ArrayList<>();
        Map<String, DynamicObject> head = new HashMap<>();
        head.put("", o);
        ctxs.add(head);
        for (String n : need) {
            String[] parts = n.split("/");
            String last = parts[parts.length - 1];
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> ctx : ctxs) {
                DynamicObject holder = parts.length == 1 ? o : ctx.get(parts[parts.length - 2]);
                DynamicObjectCollection rows = holder == null ? null : holder.getDynamicObjectCollection(last);
                if (rows == null || rows.isEmpty()) {
                    ctx.put(last, null);
                    next.add(ctx);
                    continue;
                }
                for (DynamicObject row : rows) {
                    Map<String, DynamicObject> c = new HashMap<>(ctx);
                    c.put(last, row);
                    next.add(c);
                }
            }
            ctxs = next;
        }
        return ctxs;
    }
}
