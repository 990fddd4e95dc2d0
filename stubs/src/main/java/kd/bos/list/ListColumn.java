// Stand-in for the host platform: a column of a list (its key and the field it shows).
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public class ListColumn {
    private String key;
    private String listFieldKey;
    private LocaleString caption;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getListFieldKey() { return listFieldKey; }
    public void setListFieldKey(String listFieldKey) { this.listFieldKey = listFieldKey; }
    public LocaleString getCaption() { return caption; }
    public void setCaption(LocaleString caption) { this.caption = caption; }
}
