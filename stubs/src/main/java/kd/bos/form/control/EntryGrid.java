// Stand-in for the host platform: entry grid (row clicks, selected rows recorded as controlState(key, "selectedRows")).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.standin.FieldDef;
import kd.bos.standin.Model;

public class EntryGrid extends AbstractGrid {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) { rowClickListeners.add(listener); }
    public List<RowClickEventListener> getRowClickListeners() { return rowClickListeners; }
    public void addHyperClickListener(HyperLinkClickListener listener) { hyperLinkListeners.add(listener); }
    public List<HyperLinkClickListener> getHyperLinkListeners() { return hyperLinkListeners; }

    public void selectRows(int row) { selectRows(new int[]{row}, row); }

    public void selectRows(int[] rows, int focusRow) {
        view.getModel().setEntryCurrentRowIndex(key, focusRow);
        view.state(key, "selectedRows", rows.clone());
    }

    /** The selected rows (none until the user or a plug-in selects some). */
    public int[] getSelectRows() {
        Object rows = view.controlState(key, "selectedRows");
        return rows == null ? new int[0] : ((int[]) rows).clone();
    }

    public EntryState getEntryState() { return new EntryState(view.getModel().getEntryCurrentRowIndex(key)); }

    /** The field controls of the entry's columns. */
    public List<FieldEdit> getFieldEdits() {
        List<FieldEdit> l = new ArrayList<>();
        FieldDef entry = ((Model) view.getModel()).field(key);
        for (String field : entry == null || entry.entry == null ? new ArrayList<String>() : entry.entry.keySet()) {
            Control c = view.getControl(field);
            if (c instanceof FieldEdit) {
                l.add((FieldEdit) c);
            }
        }
        return l;
    }

    /** Hides items of an operation column on a row; read as View.isVisible(item, row). */
    public void hideOperateItems(String operationColumnKey, int row, List<String> itemKeys) {
        for (String item : itemKeys) {
            view.rowState(key, row, "visible:" + item, false);
        }
    }
}
