// Stand-in for the host platform: the grid of a list view (its selection, its own filter, refresh).
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    public ListSelectedRowCollection getSelectedRows() { return ((ListView) view).getSelectedRows(); }

    /** The row the user last selected, or null. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        ListSelectedRowCollection rows = getSelectedRows();
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /** The grid's own filter, applied with the list's filters from the next read on. */
    public void setFilter(QFilter filter) { ((ListView) view).setGridFilter(filter); }

    public void refresh() { view.state(key, "refreshed", true); }
}
