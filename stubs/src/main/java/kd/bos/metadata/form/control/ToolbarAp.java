// Stand-in for the host platform: the metadata of a toolbar with its items.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class ToolbarAp extends ControlAp {
    private final List<BarItemAp> items = new ArrayList<>();
    private String backColor;
    private Style style;

    public List<BarItemAp> getItems() { return items; }
    public void setBackColor(String backColor) { this.backColor = backColor; }
    public void setStyle(Style style) { this.style = style; }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        List<Map<String, Object>> l = new ArrayList<>();
        for (BarItemAp item : items) {
            l.add(item.createControl());
        }
        m.put("items", l);
        m.put("backColor", backColor);
        m.put("style", style);
        return m;
    }
}
