// Stand-in for the host platform: the source of packageData for a template text column.
package kd.bos.list.column;

public class ListTemplateTextColumnDesc {
    private final String fieldKey;

    public ListTemplateTextColumnDesc(String fieldKey) { this.fieldKey = fieldKey; }
    public String getFieldKey() { return fieldKey; }
}
