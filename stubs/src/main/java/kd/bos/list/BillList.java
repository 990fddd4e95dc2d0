// Stand-in for the host platform: the grid of a list view (its selection, its own filter, refresh).
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private ListSelectedRowCollection shown = new ListSelectedRowCollection();

    /** The selected rows; rows added to this collection are selected when the view is updated (updateView). */
    public ListSelectedRowCollection getSelectedRows() {
        shown = ((ListView) view).getSelectedRows();
        return shown;
    }

    /** The row the user last selected, or null. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        ListSelectedRowCollection rows = getSelectedRows();
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /** The grid's own filter, applied with the list's filters from the next read on. */
    public void setFilter(QFilter filter) { ((ListView) view).setGridFilter(filter); }

    public void clearSelection() { ((ListView) view).selectIds(); }

    /** Stand-in: the list re-reads its stored rows whenever it shows them. */
    public void refreshData() { }

    public void refresh() { view.state(key, "refreshed", true); }

    /** Stand-in: the rows last handed out, for the view's update. */
    public ListSelectedRowCollection shownRows() { return shown; }
}
