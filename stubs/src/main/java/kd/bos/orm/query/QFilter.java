// Stand-in for the host platform: a query condition, evaluated in Java by the stand-in store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** Changes this filter to (this AND f) and returns it. */
    public QFilter and(QFilter f) {
        nests.add(new Object[]{"and", f});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Changes this filter to (this OR f) and returns it. */
    public QFilter or(QFilter f) {
        nests.add(new Object[]{"or", f});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Stand-in: adds every property path this filter reads (not a number literal such as the "1" of 1 = 1). */
    public void collectProperties(Collection<String> out) {
        if (!property.trim().matches("\\d+")) {
            out.add(property);
        }
        for (Object[] n : nests) {
            ((QFilter) n[1]).collectProperties(out);
        }
    }

    /** Stand-in: evaluates the filter, left to right, on the values the resolver gives for property paths. */
    public boolean test(Function<String, Object> values) {
        // The real QFilter is turned into SQL and run by the database, while this stub evaluates
        // the condition in Java: it takes an all-digit property name such as 1 as its own literal
        // and fetches every other property's value through the resolver.
        boolean r = testOwn(property.trim().matches("\\d+") ? property.trim() : values.apply(property));
        for (Object[] n : nests) {
            r = "and".equals(n[0]) ? r && ((QFilter) n[1]).test(values) : r || ((QFilter) n[1]).test(values);
        }
        return r;
    }

    private boolean testOwn(Object v) {
        if (v instanceof Collection) {
            // a multi-basedata field: null when it has no rows, else any of its rows' values
            Collection<?> rows = (Collection<?>) v;
            if (rows.isEmpty() || "is null".equals(cp) || "is not null".equals(cp)) {
                return testOwn(rows.isEmpty() ? null : Boolean.TRUE);
            }
            for (Object row : rows) {
                if (testOwn(row)) {
                    return true;
                }
            }
            return false;
        }
        v = norm(v);
        switch (cp) {
            case "=": return value == null ? v == null : same(v, value);
            case "!=": case "<>": return value == null ? v != null : !same(v, value);
            case ">": return cmp(v, value) > 0;
            case ">=": return cmp(v, value) >= 0;
            case "<": return cmp(v, value) < 0 && v != null;
            case "<=": return cmp(v, value) <= 0 && v != null;
            case "in": return in(v);
            case "not in": return !in(v);
            case "like": return v != null && like(v.toString(), String.valueOf(value));
            case "not like": return v == null || !like(v.toString(), String.valueOf(value));
            case "is null": return v == null;
            case "is not null": return v != null;
            default: throw new IllegalArgumentException("Unsupported compare type: " + cp);
        }
    }

    private boolean in(Object v) {
        Collection<?> c = value instanceof Collection ? (Collection<?>) value : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : Arrays.asList(value);
        for (Object o : c) {
            if (same(v, o)) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(String s, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(s).matches();
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return v;
    }

    private static boolean same(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            // an unset reference or number is stored as 0, as in the database
            Object other = a == null ? b : a;
            return a == b || other instanceof Number && BigDecimal.ZERO.compareTo(num(other)) == 0;
        }
        BigDecimal x = num(a), y = num(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static int cmp(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        BigDecimal x = num(a), y = num(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal num(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        try {
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The filter as a JSON text {property, cp, value, nests: [[and|or, filter]]}. */
    public String toSerializedString() {
        return toJson().toJSONString();
    }

    private JSONObject toJson() {
        JSONObject j = new JSONObject(true);
        j.put("property", property);
        j.put("cp", cp);
        j.put("value", value);
        JSONArray a = new JSONArray();
        for (Object[] n : nests) {
            a.add(new Object[]{n[0], ((QFilter) n[1]).toJson()});
        }
        j.put("nests", a);
        return j;
    }

    public static QFilter fromSerializedString(String text) {
        return fromJson(JSON.parseObject(text));
    }

    private static QFilter fromJson(JSONObject j) {
        QFilter f = new QFilter(j.getString("property"), j.getString("cp"), j.get("value"));
        for (Object o : j.getJSONArray("nests")) {
            JSONArray n = (JSONArray) o;
            f.nests.add(new Object[]{n.getString(0), fromJson(n.getJSONObject(1))});
        }
        return f;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (Object[] n : nests) {
            b.append(' ').append(n[0]).append(' ').append(n[1]);
        }
        return b.append(')').toString();
    }
}
