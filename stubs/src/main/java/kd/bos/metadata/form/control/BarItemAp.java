// Stand-in for the host platform: the metadata of a toolbar item.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class BarItemAp extends ControlAp {
    private int operationStyle;

    public void setOperationStyle(int operationStyle) { this.operationStyle = operationStyle; }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        m.put("operationStyle", operationStyle);
        return m;
    }
}
