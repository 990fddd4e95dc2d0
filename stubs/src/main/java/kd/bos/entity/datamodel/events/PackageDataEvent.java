// Stand-in for the host platform: one list cell being drawn (source = its column, the row's data); a listener may format it.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private final DynamicObject rowData;
    private Object formatValue;
    private final Set<String> noLinkKey = new HashSet<>();

    public PackageDataEvent(Object source, DynamicObject rowData, Object value) {
        super(source);
        this.rowData = rowData;
        this.formatValue = value;
    }
    public DynamicObject getRowData() { return rowData; }
    public Object getFormatValue() { return formatValue; }
    public void setFormatValue(Object formatValue) { this.formatValue = formatValue; }
    public Set<String> getNoLinkKey() { return noLinkKey; }
}
