// Stand-in for the host platform: turns a FilterCondition into a QFilter on an entity (its rows joined by and).
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private QFilter filter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    /** A field the entity does not have is an error. */
    public void buildFilter() {
        filter = null;
        for (FilterCondition.Row r : condition.getFilterRow()) {
            if (entityType.findProperty(r.getFieldName().split("\\.")[0]) == null) {
                throw new IllegalArgumentException("Field " + r.getFieldName() + " does not exist in " + entityType.getName());
            }
            QFilter f = new QFilter(r.getFieldName(), r.getCompareType(), r.getValue());
            filter = filter == null ? f : filter.and(f);
        }
    }

    /** The built filter; null when the condition has no rows. */
    public QFilter getQFilter() { return filter; }
}
