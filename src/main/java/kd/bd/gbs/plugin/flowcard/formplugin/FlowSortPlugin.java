/*
 * Reorders flows by swapping the flow values of neighbouring entry rows, not by moving the rows.
 * afterCreateNewData builds one row per id, and click handles up, down and OK. Between calls, the
 * only state is the entry's current row index, which the swap reads and then moves.
 */
package kd.bd.gbs.plugin.flowcard.formplugin;

import java.util.EventObject;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Sort form of the flow card (gbs_flowsort). It lists the flows of "flowids" in order; the user moves the current
 * row up or down, and OK returns the ids in the new order, comma-separated.
 */
public class FlowSortPlugin extends AbstractFormPlugin {

    private static final String ENTRY = "entryentity";
    private static final String FLOW = "flow";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btnup", "btndown", "btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String flowIds = (String) getView().getFormShowParameter().getCustomParam("flowids");
        if (StringUtils.isNotEmpty(flowIds)) {
            for (String flowId : flowIds.split(",")) {
                // Each id becomes a new row, in the given order; a piece that is not a number,
                // such as the empty one in "1,,2", makes parseLong throw.
                getModel().setValue(FLOW, Long.parseLong(flowId), getModel().createNewEntryRow(ENTRY));
            }
        }
    }

    @Override
    public void click(EventObject e) {
        String key = ((Control) e.getSource()).getKey();
        if ("btnok".equals(key)) {
            // A row whose flow reads as null is dropped, so flows 3, empty and 5 return "3,5".
            getView().returnDataToParent(getModel().getEntryEntity(ENTRY).stream().map(row -> row.getString(FLOW))
                    .filter(Objects::nonNull).collect(Collectors.joining(",")));
            getView().close();
            return;
        }
        // row is -1 when no row is current; up from row 0 gives to = -1 and down from the last row
        // gives to = size, so the check below makes both edges do nothing.
        int row = getModel().getEntryCurrentRowIndex(ENTRY);
        int to = "btnup".equals(key) ? row - 1 : row + 1;
        if (row >= 0 && to >= 0 && to < getModel().getEntryEntity(ENTRY).size()) {
            // The two values are swapped through a temporary, then the focus follows the moved
            // flow so that clicking again keeps moving it; e.g. up on row 1 swaps rows 1 and 0 and
            // selects row 0.
            Object moved = getModel().getValue(FLOW, row);
            getModel().setValue(FLOW, getModel().getValue(FLOW, to), row);
            getModel().setValue(FLOW, moved, to);
            getModel().setEntryCurrentRowIndex(ENTRY, to);
        }
    }
}
