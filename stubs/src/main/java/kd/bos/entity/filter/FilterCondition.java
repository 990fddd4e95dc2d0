// Stand-in for the host platform: a saved filter (rows of field, compare type and value), read from JSON.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    private List<Row> filterRow = new ArrayList<>();

    public List<Row> getFilterRow() { return filterRow; }
    public void setFilterRow(List<Row> filterRow) { this.filterRow = filterRow; }

    /** One condition: fieldName compareType value (compare types as QCP: =, !=, >, in, like, is null, ...). */
    public static class Row {
        private String fieldName;
        private String compareType;
        private Object value;

        public String getFieldName() { return fieldName; }
        public void setFieldName(String fieldName) { this.fieldName = fieldName; }
        public String getCompareType() { return compareType; }
        public void setCompareType(String compareType) { this.compareType = compareType; }
        public Object getValue() { return value; }
        public void setValue(Object value) { this.value = value; }
    }
}
