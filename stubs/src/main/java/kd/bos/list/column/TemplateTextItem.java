// Stand-in for the host platform: the shown value of a template text cell (template and its data).
package kd.bos.list.column;

import java.util.List;
import java.util.Map;

public class TemplateTextItem {
    private String tem;
    private List<Map<String, Object>> data;

    public void setTem(String tem) { this.tem = tem; }
    public void setData(List<Map<String, Object>> data) { this.data = data; }
    /** The shown text. */
    @Override
    public String toString() { return tem; }
}
