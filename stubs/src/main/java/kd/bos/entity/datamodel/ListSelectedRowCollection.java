// Stand-in for the host platform: the rows selected in a list.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    private boolean clearFlag;

    /** True when the user cleared the choice (OK with nothing selected in a lookup). */
    public boolean isClearFlag() { return clearFlag; }
    public void setClearFlag(boolean clearFlag) { this.clearFlag = clearFlag; }

    public Object[] getPrimaryKeyValues() {
        Object[] pks = new Object[size()];
        for (int i = 0; i < size(); i++) {
            pks[i] = get(i).getPrimaryKeyValue();
        }
        return pks;
    }
}
