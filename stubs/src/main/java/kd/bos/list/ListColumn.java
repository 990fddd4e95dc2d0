// Stand-in for the host platform: a list column over a field.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public class ListColumn implements IListColumn {
    private LocaleString caption;
    private String key;
    private String listFieldKey;
    private String fieldName;
    private LocaleString width;
    private int visible = 63;

    public LocaleString getCaption() { return caption; }
    public void setCaption(LocaleString caption) { this.caption = caption; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    @Override public String getListFieldKey() { return listFieldKey; }
    public void setListFieldKey(String listFieldKey) { this.listFieldKey = listFieldKey; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public void setWidth(LocaleString width) { this.width = width; }
    @Override public int getVisible() { return visible; }
    @Override public void setVisible(int visible) { this.visible = visible; }
}
