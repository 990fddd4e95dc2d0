// Stand-in for the host platform: entry grid (row clicks, selected rows recorded as controlState(key, "selectedRows")).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) { rowClickListeners.add(listener); }
    public List<RowClickEventListener> getRowClickListeners() { return rowClickListeners; }
    public void addHyperClickListener(HyperLinkClickListener listener) { hyperLinkListeners.add(listener); }
    public List<HyperLinkClickListener> getHyperLinkListeners() { return hyperLinkListeners; }

    public void selectRows(int row) {
        view.getModel().setEntryCurrentRowIndex(key, row);
        view.state(key, "selectedRows", new int[]{row});
    }
}
