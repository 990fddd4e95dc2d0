// Stand-in for the host platform: the loader of entity and form definitions (classpath metadata/<key>.json).
package kd.bos.standin;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;

public final class Meta {
    private static final Map<String, Object> JSONS = new ConcurrentHashMap<>();
    private static final Map<String, Object> ENTITIES = new ConcurrentHashMap<>();
    private static final Map<String, Object> TYPES = new ConcurrentHashMap<>();
    private static final Object NONE = new Object();
    private static final java.util.Set<String> HIDDEN = ConcurrentHashMap.newKeySet();
    private static List<String> keys;

    private Meta() {
    }

    /** Definitions are static; only the undeployed ones are forgotten. */
    public static void reset() {
        HIDDEN.clear();
    }

    /** Until reset, the definition is absent, as when its app is not deployed. */
    public static void undeploy(String key) {
        HIDDEN.add(key);
    }

    /** The raw JSON of metadata/<key>.json, or null. */
    public static JSONObject json(String key) {
        if (key == null || key.trim().isEmpty() || HIDDEN.contains(key)) {
            return null;
        }
        Object o = JSONS.computeIfAbsent(key, k -> {
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("metadata/" + k + ".json")) {
                if (in == null) {
                    return NONE;
                }
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (Exception e) {
                throw new IllegalStateException("bad definition metadata/" + k + ".json: " + e.getMessage(), e);
            }
        });
        return o == NONE ? null : (JSONObject) o;
    }

    /** The entity defined by metadata/<key>.json, or null when that file defines no fields. */
    public static EntityDef entity(String key) {
        if (HIDDEN.contains(key == null ? "" : key)) {
            return null;
        }
        Object o = ENTITIES.get(key == null ? "" : key);
        if (o == null) {
            JSONObject j = json(key);
            o = j == null || !j.containsKey("fields") ? NONE : parseEntity(key, j);
            ENTITIES.put(key == null ? "" : key, o);
        }
        return o == NONE ? null : (EntityDef) o;
    }

    /** The form defined by metadata/<formId>.json (it has plugins, controls or formType), or null. */
    public static FormDef form(String formId) {
        JSONObject j = json(formId);
        if (j == null || !(j.containsKey("plugins") || j.containsKey("controls") || j.containsKey("formType"))) {
            return null;
        }
        FormDef f = new FormDef();
        f.formId = formId;
        f.formType = j.getString("formType");
        f.entity = j.getString("entity");
        f.listForm = j.getString("listForm");
        if (f.entity == null && j.containsKey("fields")) {
            f.entity = formId;
        }
        f.plugins = strings(j.getJSONArray("plugins"));
        f.listPlugins = strings(j.getJSONArray("listPlugins"));
        f.exportTask = j.getString("exportTask");
        JSONObject c = j.getJSONObject("controls");
        if (c != null) {
            for (String k : c.keySet()) {
                f.controls.put(k, c.getString(k));
            }
        }
        return f;
    }

    /** The runtime type of an entity (== EntityMetadataCache.getDataEntityType), null when undefined. */
    public static MainEntityType type(String key) {
        if (HIDDEN.contains(key == null ? "" : key)) {
            return null;
        }
        Object o = TYPES.get(key == null ? "" : key);
        if (o == null) {
            EntityDef d = entity(key);
            o = d == null ? NONE : "base".equals(d.type) ? new BasedataEntityType(d) : "bill".equals(d.type) ? new BillEntityType(d) : new MainEntityType(d);
            TYPES.put(key, o);
        }
        return o == NONE ? null : (MainEntityType) o;
    }

    /** Keys of all definition files on the classpath, sorted. */
    public static synchronized List<String> keys() {
        if (keys == null) {
            TreeSet<String> set = new TreeSet<>();
            try {
                Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources("metadata");
                while (urls.hasMoreElements()) {
                    URL u = urls.nextElement();
                    if ("file".equals(u.getProtocol())) {
                        File[] files = new File(u.toURI()).listFiles();
                        for (File f : files == null ? new File[0] : files) {
                            if (f.getName().endsWith(".json")) {
                                set.add(f.getName().substring(0, f.getName().length() - 5));
                            }
                        }
                    } else if ("jar".equals(u.getProtocol())) {
                        JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile();
                        for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                            String n = en.nextElement().getName();
                            if (n.startsWith("metadata/") && n.endsWith(".json") && n.indexOf('/', 9) < 0) {
                                set.add(n.substring(9, n.length() - 5));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            keys = new ArrayList<>(set);
        }
        List<String> deployed = new ArrayList<>(keys);
        deployed.removeAll(HIDDEN);
        return deployed;
    }

    private static EntityDef parseEntity(String key, JSONObject j) {
        EntityDef d = new EntityDef();
        d.key = key;
        d.name = j.getString("name") == null ? key : j.getString("name");
        d.type = j.getString("type") == null ? "bill" : j.getString("type");
        d.table = j.getString("table");
        d.langFields = strings(j.getJSONArray("langFields"));
        d.masterid = j.getString("masterid");
        d.parent = j.getString("parent");
        d.app = j.getString("app");
        EntityDef p = d.parent == null || d.parent.isEmpty() ? null : entity(d.parent);
        if (p != null) {
            d.fields.putAll(p.fields);
            d.operations.putAll(p.operations);
            if (d.app == null) {
                d.app = p.app;
            }
        }
        d.fields.putAll(fields(j.getJSONObject("fields")));
        JSONObject ops = j.getJSONObject("operations");
        if (ops != null) {
            for (String k : ops.keySet()) {
                JSONObject o = ops.getJSONObject(k);
                OpDef op = new OpDef();
                op.key = k;
                op.type = o.getString("type") == null ? k : o.getString("type");
                op.entry = o.getString("entry");
                if (o.get("name") instanceof JSONObject) {
                    op.names = new java.util.LinkedHashMap<>();
                    o.getJSONObject("name").forEach((lang, text) -> op.names.put(lang, (String) text));
                } else {
                    op.name = o.getString("name");
                }
                op.plugins = strings(o.getJSONArray("plugins"));
                d.operations.put(k, op);
            }
        }
        return d;
    }

    private static java.util.LinkedHashMap<String, FieldDef> fields(JSONObject j) {
        java.util.LinkedHashMap<String, FieldDef> m = new java.util.LinkedHashMap<>();
        if (j == null) {
            return m;
        }
        for (String name : j.keySet()) {
            Object v = j.get(name);
            JSONObject o = v instanceof JSONObject ? (JSONObject) v : new JSONObject();
            FieldDef f = new FieldDef();
            f.name = name;
            if (o.containsKey("entry")) {
                f.type = "entry";
                f.entry = fields(o.getJSONObject("entry"));
                f.table = o.getString("table");
            } else {
                String word = v instanceof String ? (String) v : o.getString("type");
                word = word == null ? "text" : word;
                int c = word.indexOf(':');
                f.type = c < 0 ? word : word.substring(0, c);
                f.ref = c < 0 ? null : word.substring(c + 1);
                if ("user".equals(f.type)) {
                    f.ref = "bos_user";
                }
                if ("billstatus".equals(f.type)) {
                    f.items = new ArrayList<>(java.util.Arrays.asList("A", "B", "C"));
                }
            }
            f.caption = o.getString("caption");
            f.column = o.getString("column") == null ? "f" + name : o.getString("column");
            if (o.containsKey("items")) {
                f.items = new ArrayList<>();
                for (Object it : o.getJSONArray("items")) {
                    f.items.add(it instanceof JSONObject ? ((JSONObject) it).getString("value") : String.valueOf(it));
                    if (it instanceof JSONObject && ((JSONObject) it).containsKey("name")) {
                        f.itemNames.put(((JSONObject) it).getString("value"), ((JSONObject) it).getString("name"));
                    }
                }
            }
            f.mustInput = o.getBooleanValue("mustinput");
            f.dflt = o.containsKey("default") ? o.get("default") : typeDefault(f);
            m.put(name, f);
        }
        return m;
    }

    private static Object typeDefault(FieldDef f) {
        switch (f.type) {
            case "text": case "largetext": return "";
            case "int": return 0;
            case "long": return 0L;
            case "decimal": return BigDecimal.ZERO;
            case "boolean": return Boolean.FALSE;
            case "combo": return "";
            case "billstatus": return "A";
            default: return null;
        }
    }

    private static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        if (a != null) {
            for (Object o : a) {
                l.add(String.valueOf(o));
            }
        }
        return l;
    }
}
