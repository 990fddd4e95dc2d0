// Stand-in for the host platform: raw SQL on an in-memory H2 database mirrored from the store before each call.
package kd.bos.standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public final class Sql {
    private static Connection conn;

    private Sql() {
    }

    /** Mirrors the tables, runs the query with its parameters and returns all rows. */
    public static synchronized DataSet query(String sql, Object[] params) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            return new Rows(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        mirror();
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /** Writes the tables of the entities that define one (with their _L tables and the tables their entries name), and t_meta_entitydesign(fid, fnumber, fmasterid), into H2. */
    private static void mirror() throws SQLException {
        if (conn == null) {
            conn = DriverManager.getConnection("jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1");
        }
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS t_meta_entitydesign");
            st.execute("CREATE TABLE t_meta_entitydesign (fid VARCHAR(200), fnumber VARCHAR(200), fmasterid VARCHAR(200))");
        }
        for (String k : Meta.keys()) {
            EntityDef d = Meta.entity(k);
            if (d == null) {
                continue;
            }
            String master = d.masterid == null || d.masterid.isEmpty() ? " " : d.masterid;
            update("INSERT INTO t_meta_entitydesign (fid, fnumber, fmasterid) VALUES (?, ?, ?)", k, k, master);
            if (d.table != null && !d.table.isEmpty()) {
                table(d);
            }
        }
    }

    private static void table(EntityDef d) throws SQLException {
        List<DynamicObject> records = Store.all(d.key);
        boolean numericIds = true;
        for (DynamicObject o : records) {
            numericIds &= o.getPkValue() instanceof Number;
        }
        List<FieldDef> cols = new ArrayList<>();
        List<Object[]> rows = new ArrayList<>();
        for (FieldDef f : d.fields.values()) {
            if (f.table != null) {
                List<Object[]> entryRows = new ArrayList<>();
                for (DynamicObject o : records) {
                    for (DynamicObject r : o.getDynamicObjectCollection(f.name)) {
                        entryRows.add(new Object[]{r, o.getPkValue(), r.getPkValue()});
                    }
                }
                rows(f.table, "fid, fentryid", numericIds, new ArrayList<>(f.entry.values()), entryRows);
            }
            if (f.entry != null || "mulbasedata".equals(f.type) || "id".equals(f.name)) {
                continue;
            }
            cols.add(f);
        }
        for (DynamicObject o : records) {
            rows.add(new Object[]{o, o.getPkValue()});
        }
        rows(d.table, "fid", numericIds, cols, rows);
        List<FieldDef> langs = new ArrayList<>();
        for (FieldDef f : cols) {
            if ("multilang".equals(f.type) || d.langFields.contains(f.name)) {
                langs.add(f);
            }
        }
        if (!langs.isEmpty()) {
            localeTable(d, records, langs, numericIds);
        }
    }

    /** Creates the table with the key columns and a column per field, and inserts the rows: {object, its key values...}. */
    private static void rows(String table, String keys, boolean numericIds, List<FieldDef> cols, List<Object[]> rows) throws SQLException {
        String keyType = numericIds ? " BIGINT" : " VARCHAR(200)";
        int n = keys.split(",").length;
        StringBuilder create = new StringBuilder("CREATE TABLE " + table + " (" + keys.replace(",", keyType + ",") + keyType);
        StringBuilder insert = new StringBuilder("INSERT INTO " + table + " (" + keys);
        for (FieldDef f : cols) {
            create.append(", ").append(f.column).append(' ').append(sqlType(f.type));
            insert.append(", ").append(f.column);
        }
        insert.append(") VALUES (?").append(new String(new char[n - 1 + cols.size()]).replace("\0", ", ?")).append(')');
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS " + table);
            st.execute(create.append(')').toString());
        }
        for (Object[] row : rows) {
            Object[] vals = new Object[n + cols.size()];
            System.arraycopy(row, 1, vals, 0, n);
            for (int i = 0; i < cols.size(); i++) {
                Object v = ((DynamicObject) row[0]).get(cols.get(i).name);
                vals[n + i] = v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue())
                        : v instanceof LocaleString ? v.toString() : v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v;
            }
            update(insert.toString(), vals);
        }
    }

    /** <table>_L (fpkid, fid, flocaleid, a column per language field): one row per record and language (a text counts for the current one). */
    private static void localeTable(EntityDef d, List<DynamicObject> records, List<FieldDef> langs, boolean numericIds) throws SQLException {
        String t = d.table + "_L";
        StringBuilder create = new StringBuilder("CREATE TABLE " + t + " (fpkid VARCHAR(200), fid " + (numericIds ? "BIGINT" : "VARCHAR(200)")
                + ", flocaleid VARCHAR(20)");
        StringBuilder insert = new StringBuilder("INSERT INTO " + t + " (fpkid, fid, flocaleid");
        for (FieldDef f : langs) {
            create.append(", ").append(f.column).append(" VARCHAR(4000)");
            insert.append(", ").append(f.column);
        }
        insert.append(") VALUES (?, ?, ?").append(new String(new char[langs.size()]).replace("\0", ", ?")).append(')');
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS " + t);
            st.execute(create.append(')').toString());
        }
        for (DynamicObject o : records) {
            TreeSet<String> locales = new TreeSet<>();
            for (FieldDef f : langs) {
                Object v = o.get(f.name);
                if (v instanceof LocaleString) {
                    locales.addAll(((LocaleString) v).keySet());
                } else if (v != null && !v.toString().isEmpty()) {
                    locales.add(RequestContext.get().getLang().toString());
                }
            }
            for (String locale : locales) {
                Object[] vals = new Object[langs.size() + 3];
                vals[0] = o.getPkValue() + "_" + locale;
                vals[1] = o.getPkValue();
                vals[2] = locale;
                for (int i = 0; i < langs.size(); i++) {
                    Object v = o.get(langs.get(i).name);
                    vals[i + 3] = v instanceof LocaleString ? ((LocaleString) v).get(locale) : v;
                }
                update(insert.toString(), vals);
            }
        }
    }

    private static String sqlType(String type) {
        switch (type) {
            case "int": return "INT";
            case "long": return "BIGINT";
            case "decimal": return "DECIMAL(23,10)";
            case "boolean": return "CHAR(1)";
            case "date": case "datetime": return "TIMESTAMP";
            case "largetext": return "VARCHAR";
            default: return "VARCHAR(4000)";
        }
    }

    private static void update(String sql, Object... vals) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < vals.length; i++) {
                ps.setObject(i + 1, vals[i]);
            }
            ps.executeUpdate();
        }
    }

    /** A DataSet over rows given as maps (column names case-insensitive when the maps are). */
    public static final class Rows implements DataSet {
        private final Iterator<Map<String, Object>> it;

        public Rows(List<Map<String, Object>> rows) {
            it = rows.iterator();
        }

        public boolean hasNext() {
            return it.hasNext();
        }

        public Row next() {
            Map<String, Object> m = it.next();
            return new Row() {
                public Object get(String f) {
                    return m.get(f);
                }

                public String getString(String f) {
                    Object v = m.get(f);
                    return v == null ? null : v.toString();
                }

                public Long getLong(String f) {
                    Object v = m.get(f);
                    return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
                }

                public Integer getInteger(String f) {
                    Long v = getLong(f);
                    return v == null ? null : v.intValue();
                }

                public BigDecimal getBigDecimal(String f) {
                    Object v = m.get(f);
                    return v == null ? null : new BigDecimal(v.toString().trim());
                }

                public Boolean getBoolean(String f) {
                    Object v = m.get(f);
                    return v == null ? null : v instanceof Boolean ? (Boolean) v : "1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim());
                }

                public Date getDate(String f) {
                    return (Date) m.get(f);
                }
            };
        }

        /**
         * close does nothing in this stub because every row is already read into memory. The
         * platform's DataSet uses close to free the resources its query holds.
         */
        public void close() {
        }
    }
}
