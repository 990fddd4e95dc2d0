// Stand-in for the host platform: a list view over a bill form's stored rows (list filters applied); the user selects rows and OK returns them.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.TemplateTextListColumn;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.export.ExportDataTask;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.EntityDef;
import kd.bos.standin.FieldDef;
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
    private final List<IListColumn> columns = new ArrayList<>();
    private String f7Field;
    private int f7Row = -1;
    private QFilter gridFilter;

    public ListView(String pageId, ListShowParameter param, View parent) {
        this(pageId, param, parent, listForm(param));
    }

    private ListView(String pageId, ListShowParameter param, View parent, FormDef listForm) {
        super(pageId, param, listForm, parent, listForm == null ? null : listForm.entity);
        this.billFormId = param.getBillFormId();
        FormDef bill = Meta.form(billFormId);
        this.entity = bill != null && bill.entity != null ? bill.entity : billFormId;
        if (param.getSelectedRows() != null) {
            selected.addAll(java.util.Arrays.asList(param.getSelectedRows()));
        }
        if (param.getSelectedRow() != null) {
            selected.add(param.getSelectedRow());
        }
    }

    /** The list form: the one the bill form names ("listForm"), else the shown form (bos_list, bos_listf7), else the plain list bos_list. */
    private static FormDef listForm(ListShowParameter param) {
        FormDef bill = Meta.form(param.getBillFormId());
        FormDef shown = Meta.form(bill != null && bill.listForm != null ? bill.listForm : param.getFormId());
        return shown != null ? shown : Meta.form("bos_list");
    }

    public String getBillFormId() { return billFormId; }
    @Override public String getEntityId() { return entity; }
    public ListShowParameter getListShowParameter() { return (ListShowParameter) param; }

    /** The field of the opener that OK fills (F7). */
    public void f7Target(String fieldKey, int row) {
        this.f7Field = fieldKey;
        this.f7Row = row;
    }

    /**
     * New data of the list form (its filter fields, when it defines fields); then its columns (one a header field),
     * which the list plug-ins may change; then the list reads its rows.
     */
    @Override
    protected void loadData() {
        super.loadData();
        EntityDef def = Meta.entity(entity);
        for (FieldDef f : def == null ? new ArrayList<FieldDef>() : def.fields.values()) {
            if (f.entry == null) {
                ListColumn c = new ListColumn();
                c.setCaption(new kd.bos.dataentity.entity.LocaleString(f.caption == null ? f.name : f.caption));
                c.setKey(f.name);
                c.setListFieldKey(f.name);
                columns.add(c);
            }
        }
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this, columns);
        raise(p -> p.beforeCreateListColumns(args));
        Control grid = getControl("billlistap");
        for (CreateListColumnsListener l : grid instanceof BillList ? ((BillList) grid).getCreateListColumnsListeners()
                : new ArrayList<CreateListColumnsListener>()) {
            l.createListColumns(args);
        }
        rows();
    }

    /** Raises an event of the list plug-ins. */
    public void raise(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** The list's columns as the plug-ins left them. */
    public List<IListColumn> columns() { return columns; }

    /** What the list shows, row by row: column key -> value, each cell drawn through the list control's packageData listeners. */
    public List<Map<String, Object>> cells() {
        BillList list = getControl("billlistap");
        List<Map<String, Object>> shown = new ArrayList<>();
        for (DynamicObject row : rows()) {
            Map<String, Object> cells = new LinkedHashMap<>();
            for (IListColumn c : columns) {
                String field = c.getListFieldKey();
                Object source = c instanceof TemplateTextListColumn ? new ListTemplateTextColumnDesc(field) : c;
                PackageDataEvent e = new PackageDataEvent(source, row, row.containsProperty(field) ? row.get(field) : null);
                for (PackageDataListener l : list.getPackageDataListeners()) {
                    l.packageData(e);
                }
                cells.put(c instanceof ListColumn ? ((ListColumn) c).getKey() : field, e.getFormatValue());
            }
            shown.add(cells);
        }
        return shown;
    }

    /** The grid's own filter (BillList.setFilter). */
    public void setGridFilter(QFilter filter) { this.gridFilter = filter; }

    /** The stored rows of the bill entity that pass the list's filters, the plug-ins' setFilter and the grid filter, in store order. */
    public List<DynamicObject> rows() {
        List<QFilter> filters = new ArrayList<>(getListShowParameter().getListFilterParameter().getQFilters());
        QFilter f = getListShowParameter().getListFilterParameter().getFilter();
        if (f != null) {
            filters.add(f);
        }
        SetFilterEvent e = new SetFilterEvent(this, filters);
        raise(p -> p.setFilter(e));
        if (gridFilter != null) {
            filters.add(gridFilter);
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
            if (o != null && def != null && def.fields.containsKey("billno")) {
                r.setBillNo(o.getString("billno"));
            }
            c.add(r);
        }
        return c;
    }

    /**
     * OK (the btnok click, which a listener may cancel: then null): returns the selected rows to the opener, closes, and
     * for an F7 sets the opener's field (unless a close callback takes the rows).
     */
    @Override
    public Object ok() {
        if (!beforeClick(getControl("btnok"))) {
            return null;
        }
        ListSelectedRowCollection rows = getSelectedRows();
        rows.setClearFlag(rows.isEmpty());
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

    /** Rows added to the list control's selection are selected. */
    @Override
    public void updateView(String key) {
        Control c = getControl(key);
        if (c instanceof BillList) {
            selectIds(((BillList) c).shownRows().getPrimaryKeyValues());
        }
    }

    /**
     * Exports the list with the export dialog's parameters: the list form's export task (ExportDataTask when it
     * names none) writes the rows to a file; returns its URL, or null when the task fails (its message shows).
     */
    public String export(Map<String, Object> params) {
        try {
            ExportDataTask task = def == null || def.exportTask == null ? new ExportDataTask()
                    : (ExportDataTask) Class.forName(def.exportTask).newInstance();
            task.init(this, params);
            return task.run();
        } catch (KDBizException e) {
            showErrorNotification(e.getMessage());
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
