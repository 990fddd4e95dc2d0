// Stand-in for the host platform: the context of a list column.
package kd.bos.list;

public class ListColumnContext {
    public ListColumnContext(Object listModel, boolean isLookUp) { }
}
