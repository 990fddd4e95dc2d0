// Stand-in for FAF's data service (macc/faf FAFDataServiceQueryService): the rows of a stored data service (faf_dataservice).
package kd.bos.standin.apps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.mservice.result.ServiceResult;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FieldDef;

public class FAFDataServiceQueryService {

    /** {dataindex: [[field, caption, Qing type number]], rows} as JSON; fails when the service is not stored. */
    public ServiceResult<String> getDataServiceData(Long serviceId, Map<String, Object> params) {
        List<Object[]> rows = DataRows.rows("faf_dataservice", new QFilter("id", "=", serviceId));
        if (rows == null) {
            return new ServiceResult<>(false, null, "数据服务不存在：" + serviceId);
        }
        List<Object[]> dataindex = new ArrayList<>();
        for (FieldDef f : DataRows.columns("faf_dataservice")) {
            dataindex.add(new Object[]{f.name, f.caption, DataRows.qingType(f).toNumber()});
        }
        JSONObject r = new JSONObject();
        r.put("dataindex", dataindex);
        r.put("rows", rows);
        return new ServiceResult<>(true, r.toJSONString(), null);
    }
}
