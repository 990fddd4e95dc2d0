// Stand-in for other apps' data sources: the rows of a stored record's entry "rows", with the entry's fields as columns.
package kd.bos.standin.apps;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.FieldDef;
import kd.bos.standin.Meta;

final class DataRows {
    private DataRows() {
    }

    /** The fields of the entry "rows" of the entity, in definition order. */
    static List<FieldDef> columns(String entity) {
        return new ArrayList<>(Meta.entity(entity).fields.get("rows").entry.values());
    }

    /** The entry rows of the stored record matching the filter, as values in column order; null when there is no record. */
    static List<Object[]> rows(String entity, QFilter filter) {
        DynamicObject o = BusinessDataServiceHelper.loadSingle(entity, new QFilter[]{filter});
        if (o == null) {
            return null;
        }
        List<FieldDef> cols = columns(entity);
        List<Object[]> l = new ArrayList<>();
        for (DynamicObject r : o.getDynamicObjectCollection("rows")) {
            Object[] v = new Object[cols.size()];
            for (int i = 0; i < v.length; i++) {
                v[i] = r.get(cols.get(i).name);
            }
            l.add(v);
        }
        return l;
    }

    static QingFieldType qingType(FieldDef f) {
        switch (f.type) {
            case "decimal": return QingFieldType.Number;
            case "int": case "long": return QingFieldType.Int;
            case "boolean": return QingFieldType.Boolean;
            case "date": return QingFieldType.Date;
            case "datetime": return QingFieldType.DateTime;
            default: return QingFieldType.String;
        }
    }
}
