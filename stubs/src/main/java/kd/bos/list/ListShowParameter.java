// Stand-in for the host platform: parameter to open a list (F7 or list form) over a bill form's stored rows.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean multiSelect;
    private Object[] selectedRows;
    private Object selectedRow;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private final List<String> custPlugins = new ArrayList<>();
    private boolean lookUp;
    private boolean showTitle = true;
    private boolean f7ClickByFilter;

    public ListShowParameter() { setFormId("bos_list"); }
    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    public boolean isMultiSelect() { return multiSelect; }
    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }
    /** The row the list shows selected when it opens. */
    public Object getSelectedRow() { return selectedRow; }
    public void setSelectedRow(Object pk) { this.selectedRow = pk; }
    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
    /** A list plug-in added to this list only (after the bill form's own). */
    public void addCustPlugin(String className) { custPlugins.add(className); }
    public List<String> getCustPlugins() { return custPlugins; }
    public Object[] getSelectedRows() { return selectedRows; }
    public void setSelectedRows(Object[] selectedRows) { this.selectedRows = selectedRows; }
    public boolean isLookUp() { return lookUp; }
    public void setLookUp(boolean lookUp) { this.lookUp = lookUp; }
    public void setShowTitle(boolean showTitle) { this.showTitle = showTitle; }
    /** True when the list was opened by an F7 click in a filter panel. */
    public boolean isF7ClickByFilter() { return f7ClickByFilter; }
    public void setF7ClickByFilter(boolean f7ClickByFilter) { this.f7ClickByFilter = f7ClickByFilter; }
}
