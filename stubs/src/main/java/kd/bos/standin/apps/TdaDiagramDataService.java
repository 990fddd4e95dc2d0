// Stand-in for the treasury analysis app's chart data service (tda TdaDiagramDataService): sums of the stored tda_diagramdata.
package kd.bos.standin.apps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.servicehelper.QueryServiceHelper;

public class TdaDiagramDataService {

    /** The amount per category, as chart data {dataindex, rows (header first), diagramParamMap}. */
    public JSONObject sumByDim(Map<String, Object> params) {
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        for (DynamicObject r : QueryServiceHelper.query("tda_diagramdata", "dim, amount", null)) {
            sums.merge(r.getString("dim"), r.getBigDecimal("amount"), BigDecimal::add);
        }
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{"类别", "金额"});
        for (Map.Entry<String, BigDecimal> e : sums.entrySet()) {
            rows.add(new Object[]{e.getKey(), e.getValue()});
        }
        List<Object[]> dataindex = new ArrayList<>();
        dataindex.add(new Object[]{"dim", "类别", QingFieldType.String.toNumber()});
        dataindex.add(new Object[]{"amount", "金额", QingFieldType.Number.toNumber()});
        JSONObject r = new JSONObject();
        r.put("dataindex", dataindex);
        r.put("rows", rows);
        r.put("diagramParamMap", new JSONObject());
        return r;
    }
}
