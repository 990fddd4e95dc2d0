// Stand-in for the host platform: the grid of a list view (its selection, its own filter, refresh).
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.form.control.Control;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private ListSelectedRowCollection shown = new ListSelectedRowCollection();
    private final List<CreateListColumnsListener> columnsListeners = new ArrayList<>();
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();

    public void addCreateListColumnsListener(CreateListColumnsListener l) { columnsListeners.add(l); }
    public List<CreateListColumnsListener> getCreateListColumnsListeners() { return columnsListeners; }
    /** Told of each cell the list draws (ListView.cells). */
    public void addPackageDataListener(PackageDataListener l) { packageDataListeners.add(l); }
    public List<PackageDataListener> getPackageDataListeners() { return packageDataListeners; }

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
