// Stand-in for the host platform: parameter to open a list (F7 or list form) over a bill form's stored rows.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean multiSelect;
    private Object[] selectedRows;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter() { setFormId("bos_list"); }
    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    public boolean isMultiSelect() { return multiSelect; }
    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }
    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
    public Object[] getSelectedRows() { return selectedRows; }
    public void setSelectedRows(Object[] selectedRows) { this.selectedRows = selectedRows; }
}
