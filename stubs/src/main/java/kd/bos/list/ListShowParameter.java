// Stand-in for the host platform: parameter to open a list (F7 or list form) over a bill form's stored rows.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean multiSelect;
    private Object selectedRow;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter() { setFormId("bos_list"); }
    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    public boolean isMultiSelect() { return multiSelect; }
    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }
    /** The row the list shows selected when it opens. */
    public Object getSelectedRow() { return selectedRow; }
    public void setSelectedRow(Object pk) { this.selectedRow = pk; }
    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
}
