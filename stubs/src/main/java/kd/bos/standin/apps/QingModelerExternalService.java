// Stand-in for the Qing modeler (qing_modeler QingModelerExternalService): data sets of a stored model (qing_model).
package kd.bos.standin.apps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.bos.qing.modeler.api.ApiResponse;
import com.kingdee.bos.qing.modeler.api.request.QueryMetricParams;
import com.kingdee.bos.qing.modeler.api.request.QueryModelParams;
import com.kingdee.bos.qing.modeler.api.response.ModelDataSet;
import com.kingdee.bos.qing.modeler.api.response.Row;

import kd.bos.orm.query.QFilter;
import kd.bos.standin.FieldDef;

public class QingModelerExternalService {

    /** The model's table: every field, every row. */
    public ApiResponse<ModelDataSet> getModelDataSet(QueryModelParams params) {
        return dataSet(params.getNumber(), false);
    }

    /** The model's metrics: numeric fields summed per combination of its text fields (other fields left out). */
    public ApiResponse<ModelDataSet> getMetricDataSet(QueryMetricParams params) {
        return dataSet(params.getNumber(), true);
    }

    private static ApiResponse<ModelDataSet> dataSet(String number, boolean metric) {
        List<Object[]> rows = DataRows.rows("qing_model", new QFilter("number", "=", number));
        if (rows == null) {
            return new ApiResponse<>(null, "模型不存在：" + number);
        }
        List<FieldDef> cols = DataRows.columns("qing_model");
        List<Integer> keep = new ArrayList<>();
        List<ModelDataSet.Field> fields = new ArrayList<>();
        for (int i = 0; i < cols.size(); i++) {
            FieldDef f = cols.get(i);
            ModelDataSet.DataType t = ModelDataSet.DataType.valueOf(DataRows.qingType(f).name().toUpperCase());
            if (!metric || t == ModelDataSet.DataType.STRING || t == ModelDataSet.DataType.NUMBER || t == ModelDataSet.DataType.INT) {
                keep.add(i);
                fields.add(new ModelDataSet.Field(f.name, f.caption, t));
            }
        }
        Map<Object, Object[]> out = new LinkedHashMap<>();
        for (Object[] r : rows) {
            Object[] v = new Object[keep.size()];
            List<Object> key = new ArrayList<>();
            for (int j = 0; j < v.length; j++) {
                v[j] = r[keep.get(j)];
                if (fields.get(j).getDataType() == ModelDataSet.DataType.STRING) {
                    key.add(v[j]);
                }
            }
            Object[] sum = out.putIfAbsent(metric ? key : (Object) out.size(), v);
            for (int j = 0; sum != null && j < v.length; j++) {
                if (fields.get(j).getDataType() != ModelDataSet.DataType.STRING) {
                    sum[j] = new BigDecimal(String.valueOf(sum[j])).add(new BigDecimal(String.valueOf(v[j])));
                }
            }
        }
        List<Row> data = new ArrayList<>();
        for (Object[] v : out.values()) {
            data.add(new Row(v));
        }
        return new ApiResponse<>(new ModelDataSet(fields.toArray(new ModelDataSet.Field[0]), data), "success");
    }
}
