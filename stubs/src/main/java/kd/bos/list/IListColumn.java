// Stand-in for the host platform: a column of a list (visible: 0 hidden, 63 shown).
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();
    int getVisible();
    void setVisible(int visible);
}
