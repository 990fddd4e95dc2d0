package kd.bd.gbs.core.imsc.ricc.util;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;

/**
 * The rows selected in the list of a view.
 */
public class SelectedIdsAdapter {

    private static final String BILL_LIST = "billlistap";

    private SelectedIdsAdapter() {
    }

    /**
     * The rows selected in the list control of the view showing the entity formId; null when the view has no
     * list.
     */
    public static ListSelectedRowCollection getSelectedRows(String formId, IFormView view) {
        Control list = view.getControl(BILL_LIST);
        return list instanceof BillList ? ((BillList) list).getSelectedRows() : null;
    }
}
