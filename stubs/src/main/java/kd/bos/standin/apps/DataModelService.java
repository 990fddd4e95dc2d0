// Stand-in for EPM's data management service (epm/epdm DataModelService): the rows of a stored analysis scheme (epdm_analysis).
package kd.bos.standin.apps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FieldDef;

public class DataModelService {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[] t = {"text", "varchar", "decimal", "decimal", "int", "integer", "long", "long", "date", "datetime", "datetime", "datetime", "boolean", "boolean"};
        for (int i = 0; i < t.length; i += 2) {
            TYPES.put(t[i], t[i + 1]);
        }
    }

    /** One page of the scheme's rows: {dataindex: [[field, caption, EPM type]], rows, diagramParamMap: {total}}. */
    public Object queryByAnalysisId(Long schemeId, long userId, int pageNo, int pageSize, Map<String, Object> params) {
        List<Object[]> all = DataRows.rows("epdm_analysis", new QFilter("id", "=", schemeId));
        if (all == null) {
            throw new KDBizException("查询方案不存在：" + schemeId);
        }
        List<Object[]> dataindex = new ArrayList<>();
        for (FieldDef f : DataRows.columns("epdm_analysis")) {
            dataindex.add(new Object[]{f.name, f.caption, TYPES.getOrDefault(f.type, "varchar")});
        }
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        Map<String, Object> diagramParamMap = new HashMap<>();
        diagramParamMap.put("total", all.size());
        JSONObject r = new JSONObject();
        r.put("dataindex", dataindex);
        r.put("rows", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
        r.put("diagramParamMap", diagramParamMap);
        return r;
    }
}
