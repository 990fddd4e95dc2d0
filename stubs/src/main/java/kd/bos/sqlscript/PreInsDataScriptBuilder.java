// Stand-in for the host platform: builds pre-install INSERT scripts from the rows of a table (the stand-in's H2 mirror).
package kd.bos.sqlscript;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.bos.standin.EntityDef;
import kd.bos.standin.FieldDef;
import kd.bos.standin.Meta;
import kd.bos.standin.Sql;

public class PreInsDataScriptBuilder {

    /**
     * "sql": one INSERT per row of table that passes where, with the selected columns in their order. With a key column,
     * the long-text columns (largetext fields) are written as ' ' and their values go to "xml": one StringWriter per
     * column under "<TABLE>.<COLUMN>.xml", its rows keyed by the key column's value.
     */
    public Map<String, Object> genInsertSQLScript(DBRoute route, String table, String selectFields, String where, String keyField, String orderBy) {
        List<String> cols = new ArrayList<>();
        for (String c : selectFields.split(",")) {
            cols.add(c.trim());
        }
        List<String> longText = longTextColumns(table);
        Map<String, StringBuilder> xml = new LinkedHashMap<>();
        StringBuilder sql = new StringBuilder();
        try (DataSet rows = Sql.query("SELECT " + selectFields + " FROM " + table + " WHERE " + where, null)) {
            for (Row row : rows) {
                sql.append("INSERT INTO ").append(table).append(" (").append(String.join(",", cols)).append(") VALUES (");
                for (int i = 0; i < cols.size(); i++) {
                    Object v = row.get(cols.get(i));
                    if (keyField != null && v != null && !v.toString().trim().isEmpty() && longText.contains(cols.get(i).toUpperCase())) {
                        xml.computeIfAbsent(cols.get(i).toUpperCase(), k -> new StringBuilder()).append("<Row key=\"")
                                .append(row.getString(keyField)).append("\"><![CDATA[").append(v.toString().replace("]]>", "]]]]><![CDATA[>"))
                                .append("]]></Row>\r\n");
                        v = " ";
                    }
                    sql.append(i == 0 ? "" : ",").append(literal(v));
                }
                sql.append(");\r\n");
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("sql", sql.toString());
        if (!xml.isEmpty()) {
            HashMap<String, StringWriter> files = new HashMap<>();
            for (Map.Entry<String, StringBuilder> e : xml.entrySet()) {
                StringWriter w = new StringWriter();
                w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<LongText table=\"" + table.toUpperCase() + "\" field=\"" + e.getKey()
                        + "\" key=\"" + keyField.toUpperCase() + "\">\r\n" + e.getValue() + "</LongText>\r\n");
                files.put(table.toUpperCase() + "." + e.getKey() + ".xml", w);
            }
            result.put("xml", files);
        }
        return result;
    }

    private static List<String> longTextColumns(String table) {
        List<String> l = new ArrayList<>();
        for (String k : Meta.keys()) {
            EntityDef d = Meta.entity(k);
            if (d != null && table.equalsIgnoreCase(d.table)) {
                for (FieldDef f : d.fields.values()) {
                    if ("largetext".equals(f.type)) {
                        l.add(f.column.toUpperCase());
                    }
                }
            }
        }
        return l;
    }

    private static String literal(Object v) {
        if (v == null) {
            return "NULL";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Date) {
            return "{ts'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'}";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }
}
