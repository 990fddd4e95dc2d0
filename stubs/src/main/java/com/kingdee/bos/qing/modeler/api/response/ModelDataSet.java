// Stand-in for the Qing modeler's API: a model data set (typed fields and rows).
package com.kingdee.bos.qing.modeler.api.response;

import java.util.List;

public class ModelDataSet {
    public enum DataType { STRING, INT, NUMBER, BOOLEAN, DATE, DATETIME }

    public static class Field {
        private final String fieldName;
        private final String alias;
        private final DataType dataType;

        public Field(String fieldName, String alias, DataType dataType) {
            this.fieldName = fieldName;
            this.alias = alias;
            this.dataType = dataType;
        }

        public String getFieldName() { return fieldName; }
        public String getAlias() { return alias; }
        public DataType getDataType() { return dataType; }
    }

    private final Field[] fields;
    private final List<Row> datas;

    public ModelDataSet(Field[] fields, List<Row> datas) {
        this.fields = fields;
        this.datas = datas;
    }

    public Field[] getFields() { return fields; }
    public Iterable<Row> getDatas() { return datas; }
}
