// Stand-in for the host platform: the list control of a list view; its selection is the list view's.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    private ListSelectedRowCollection shown = new ListSelectedRowCollection();

    /** The selected rows; rows added to this collection are selected when the view is updated (updateView). */
    public ListSelectedRowCollection getSelectedRows() {
        shown = view instanceof ListView ? ((ListView) view).getSelectedRows() : shown;
        return shown;
    }

    public void clearSelection() {
        if (view instanceof ListView) {
            ((ListView) view).selectIds();
        }
    }

    /** Stand-in: the list re-reads its stored rows whenever it shows them. */
    public void refreshData() { }
    public void refresh() { }

    /** Stand-in: the rows last handed out, for the view's update. */
    public ListSelectedRowCollection shownRows() { return shown; }
}
