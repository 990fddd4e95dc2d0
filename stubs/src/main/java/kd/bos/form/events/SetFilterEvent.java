// Stand-in for the host platform: the filters a list queries with (plug-ins may change the list).
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private final List<QFilter> qFilters;

    public SetFilterEvent(Object source, List<QFilter> qFilters) {
        super(source);
        this.qFilters = qFilters;
    }
    public List<QFilter> getQFilters() { return qFilters; }
}
