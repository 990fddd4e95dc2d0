// Stand-in for the host platform: a list view over a bill form's stored rows (list filters applied); the user selects rows and OK returns them.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.TemplateTextListColumn;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.EntityDef;
import kd.bos.standin.FormDef;
import kd.bos.standin.Host;
import kd.bos.standin.Meta;
import kd.bos.standin.OpDef;
import kd.bos.standin.Operations;
import kd.bos.standin.Store;
import kd.bos.standin.View;

public class ListView extends View {
    private final String billFormId;
    private final String entity;
    private final List<Object> selected = new ArrayList<>();
    private String f7Field;
    private int f7Row = -1;

    public ListView(String pageId, ListShowParameter param, View parent) {
        super(pageId, param, Meta.form(param.getFormId()), parent, null);
        this.billFormId = param.getBillFormId();
        FormDef bill = Meta.form(billFormId);
        this.entity = bill != null && bill.entity != null ? bill.entity : billFormId;
    }

    public String getBillFormId() { return billFormId; }
    @Override public String getEntityId() { return entity; }
    public ListShowParameter getListShowParameter() { return (ListShowParameter) param; }

    /** The field of the opener that OK fills (F7). */
    public void f7Target(String fieldKey, int row) {
        this.f7Field = fieldKey;
        this.f7Row = row;
    }

    @Override
    protected void loadData() {
        // a list has no record of its own
    }

    /** The stored rows of the bill entity that pass the list's filters, in store order. */
    public List<DynamicObject> rows() {
        List<QFilter> filters = new ArrayList<>(getListShowParameter().getListFilterParameter().getQFilters());
        QFilter f = getListShowParameter().getListFilterParameter().getFilter();
        if (f != null) {
            filters.add(f);
        }
        return Store.select(entity, filters.toArray(new QFilter[0]));
    }

    @Override
    public void selectRows(int... rowIndexes) {
        List<DynamicObject> rows = rows();
        selected.clear();
        for (int i : rowIndexes) {
            selected.add(rows.get(i).getPkValue());
        }
    }

    @Override
    public void selectIds(Object... ids) {
        List<DynamicObject> rows = rows();
        selected.clear();
        for (Object id : ids) {
            for (DynamicObject o : rows) {
                if (String.valueOf(o.getPkValue()).equals(String.valueOf(id))) {
                    selected.add(o.getPkValue());
                }
            }
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection c = new ListSelectedRowCollection();
        EntityDef def = Meta.entity(entity);
        for (Object pk : selected) {
            ListSelectedRow r = new ListSelectedRow(pk);
            DynamicObject o = Store.get(entity, pk);
            if (o != null && def != null && def.fields.containsKey("number")) {
                r.setNumber(o.getString("number"));
            }
            if (o != null && def != null && def.fields.containsKey("name")) {
                r.setName(o.getString("name"));
            }
            c.add(r);
        }
        return c;
    }

    /** OK: returns the selected rows to the opener, closes, and for an F7 sets the opener's field (unless a close callback takes the rows). */
    @Override
    public Object ok() {
        ListSelectedRowCollection rows = getSelectedRows();
        returnDataToParent(rows);
        close();
        if (isClosed() && f7Field != null && !rows.isEmpty() && param.getCloseCallBack() == null) {
            Object value = getListShowParameter().isMultiSelect() ? rows.getPrimaryKeyValues() : rows.get(0).getPrimaryKeyValue();
            if (f7Row >= 0) {
                ((View) getParentView()).setValue(f7Field, value, f7Row);
            } else {
                getParentView().getModel().setValue(f7Field, value);
            }
        }
        return rows;
    }

    /**
     * What the list shows, row by row: column key -> value. The columns are the bill form's "listColumns" (default: the
     * entity's header fields) as the list's listeners change them; each cell is drawn through the packageData listeners.
     */
    public List<Map<String, Object>> cells() {
        BillList list = getControl("billlistap");
        List<ListColumn> cols = new ArrayList<>();
        JSONArray keys = Meta.json(billFormId) == null ? null : Meta.json(billFormId).getJSONArray("listColumns");
        for (Object k : keys != null ? keys : new ArrayList<Object>(Meta.entity(entity).fields.keySet())) {
            ListColumn c = new ListColumn();
            c.setKey(String.valueOf(k));
            c.setListFieldKey(String.valueOf(k));
            cols.add(c);
        }
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(list, cols);
        for (CreateListColumnsListener l : list.getCreateListColumnsListeners()) {
            l.createListColumns(args);
        }
        List<Map<String, Object>> shown = new ArrayList<>();
        for (DynamicObject row : rows()) {
            Map<String, Object> cells = new LinkedHashMap<>();
            for (ListColumn c : cols) {
                Object source = c instanceof TemplateTextListColumn ? new ListTemplateTextColumnDesc(c.getListFieldKey()) : c;
                PackageDataEvent e = new PackageDataEvent(source, row, row.containsProperty(c.getListFieldKey()) ? row.get(c.getListFieldKey()) : null);
                for (PackageDataListener l : list.getPackageDataListeners()) {
                    l.packageData(e);
                }
                cells.put(c.getKey(), e.getFormatValue());
            }
            shown.add(cells);
        }
        return shown;
    }

    /** Opens the bill of a list row (double click) as a child of this list. */
    public View edit(int row) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(billFormId);
        p.setPkId(rows().get(row).getPkValue());
        showForm(p);
        return lastChild();
    }

    @Override
    protected OpDef opDef(String key) {
        EntityDef e = Meta.entity(entity);
        return e == null || e.operations == null ? null : e.operations.get(key);
    }

    @Override
    protected OperationResult runOperation(String key, String type, OpDef op, OperateOption option) {
        String t = type == null ? key : type;
        if ("new".equals(t)) {
            BillShowParameter p = new BillShowParameter();
            p.setFormId(billFormId);
            showForm(p);
        } else if ("close".equals(t)) {
            close();
        } else if (op != null && !"refresh".equals(t)) {
            List<DynamicObject> objs = new ArrayList<>();
            for (Object pk : selected) {
                objs.add(Store.get(entity, pk));
            }
            return Operations.execute(key, entity, objs.toArray(new DynamicObject[0]), option);
        }
        return Host.success();
    }
}
