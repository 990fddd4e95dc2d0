// Stand-in for the host platform: queries over the stand-in store (flat rows keyed by the select strings).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Sql;
import kd.bos.standin.Store;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Store.query(entityName, selectFields, filters);
    }

    /** The rows, at most top of them (top < 0: all; orderBy is not applied). */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection rows = Store.query(entityName, selectFields, filters);
        while (top >= 0 && rows.size() > top) {
            rows.remove(rows.size() - 1);
        }
        return rows;
    }

    /** The ids of the matching records, ordered by "field [asc|desc]" when given, at most top of them (-1: all). */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = Store.select(entityName, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] w = orderBy.trim().split("\\s+");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Comparator<DynamicObject> c = Comparator.comparing(o -> (Comparable) o.get(w[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(w.length > 1 && "desc".equalsIgnoreCase(w[1]) ? c.reversed() : c);
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject o : rows) {
            if (top < 0 || ids.size() < top) {
                ids.add(o.getPkValue());
            }
        }
        return ids;
    }

    /** As above; the algorithm key names the query for the host's logs. */
    public static List<Object> queryPrimaryKeys(String algoKey, String entityName, QFilter[] filters, String orderBy, int top) {
        return queryPrimaryKeys(entityName, filters, orderBy, top);
    }

    /** The first row of the query, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows of query() as a DataSet (columns by alias, case-insensitive); orderBys is not applied. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject o : query(entityName, selectFields, filters)) {
            Map<String, Object> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
                m.put(p.getName(), o.get(p.getOrdinal()));
            }
            rows.add(m);
        }
        return new Sql.Rows(rows);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.select(entityName, filters).isEmpty();
    }
}
