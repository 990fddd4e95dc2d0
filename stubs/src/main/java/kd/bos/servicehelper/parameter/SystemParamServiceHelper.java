// Stand-in for the host platform: app parameters, kept as stored bos_appparameter records (one per app, view type and org).
package kd.bos.servicehelper.parameter;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class SystemParamServiceHelper {
    private SystemParamServiceHelper() {
    }

    /** The stored value of the parameter, or null. */
    public static Object loadAppParameterFromCache(AppParam param, String key) {
        DynamicObject o = record(param.getAppId(), param.getViewType(), param.getOrgId());
        return o == null ? null : JSON.parseObject(o.getString("data")).get(key);
    }

    /** Merges the values into the stored parameters of the app, view type and org. */
    public static void saveAppParameter(String appId, String viewType, Long orgId, long unitId, Map<String, Object> params) {
        DynamicObject o = record(appId, viewType, orgId);
        if (o == null) {
            o = BusinessDataServiceHelper.newDynamicObject("bos_appparameter");
            o.set("appid", appId);
            o.set("viewtype", viewType);
            o.set("orgid", orgId);
            o.set("data", "{}");
        }
        JSONObject data = JSON.parseObject(o.getString("data"));
        data.putAll(params);
        o.set("data", data.toJSONString());
        SaveServiceHelper.save(new DynamicObject[]{o});
    }

    private static DynamicObject record(String appId, String viewType, Long orgId) {
        return BusinessDataServiceHelper.loadSingle("bos_appparameter", new QFilter[]{new QFilter("appid", "=", appId),
            new QFilter("viewtype", "=", viewType), new QFilter("orgid", "=", orgId == null ? 0L : orgId)});
    }
}
