// Stand-in for the Qing modeler's API: one row of a model data set.
package com.kingdee.bos.qing.modeler.api.response;

public class Row {
    private final Object[] values;

    public Row(Object[] values) {
        this.values = values;
    }

    public int size() { return values.length; }
    public Object get(int index) { return values[index]; }
}
