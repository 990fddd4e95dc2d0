// Stand-in for the host platform: the metadata of a label.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    private String parentId;
    private String customeStyles;

    public void setParentId(String parentId) { this.parentId = parentId; }
    public void setCustomeStyles(String customeStyles) { this.customeStyles = customeStyles; }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        m.put("parentId", parentId);
        m.put("customeStyles", customeStyles);
        return m;
    }
}
