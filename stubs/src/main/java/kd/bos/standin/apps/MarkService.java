// Stand-in for the imsc app's mark service (initialisation management centre): task items of a scheme done per dimension, as imic_progressunit records.
package kd.bos.standin.apps;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Registered as imsc/imic/markService. A dimension is an org id, or the app id for a scheme without dimension. */
public class MarkService {
    private static final String UNIT = "imic_progressunit";

    /** Marks the items done; refused when one of them is already done. */
    public JSONObject markComplete(Object schemeId, List<Long> itemIds, Boolean isOrg, String dimension, Long userId, Date time) {
        String error = check(schemeId, itemIds, null);
        for (Long id : itemIds) {
            error = error == null && done(id, dimension) ? "任务项已被标记完成，" : error;
        }
        if (error == null) {
            mark(schemeId, itemIds, isOrg, dimension, userId, time);
        }
        return result(error);
    }

    /** Unmarks the items; refused when one of them is not done. */
    public JSONObject markUnComplete(Object schemeId, List<Long> itemIds, String dimension) {
        String error = check(schemeId, itemIds, null);
        for (Long id : itemIds) {
            error = error == null && !done(id, dimension) ? "任务项未标记完成，" : error;
        }
        if (error == null) {
            unmark(itemIds, dimension);
        }
        return result(error);
    }

    /** Per org: marks the items not yet done. */
    public Map<Long, JSONObject> batchMarkComplete(Object schemeId, List<Long> itemIds, Boolean isOrg, List<Object> orgIds, Long userId, Date time) {
        return perOrg(schemeId, itemIds, orgIds, org -> mark(schemeId, itemIds, isOrg, org, userId, time));
    }

    /** Per org: unmarks the items. */
    public Map<Long, JSONObject> batchMarkUnComplete(Object schemeId, List<Long> itemIds, List<Object> orgIds) {
        return perOrg(schemeId, itemIds, orgIds, org -> unmark(itemIds, org));
    }

    /** For each org the check passes, the action on the org (as dimension); the result per org. */
    private static Map<Long, JSONObject> perOrg(Object schemeId, List<Long> itemIds, List<Object> orgIds, Consumer<String> action) {
        Map<Long, JSONObject> results = new LinkedHashMap<>();
        for (Object org : orgIds) {
            String error = check(schemeId, itemIds, org);
            if (error == null) {
                action.accept(String.valueOf(org));
            }
            results.put(Long.valueOf(String.valueOf(org)), result(error));
        }
        return results;
    }

    /** The scheme must be enabled, the items its enabled task items, and an org (when given) one the scheme is assigned to. */
    private static String check(Object schemeId, List<Long> itemIds, Object org) {
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(schemeId, "imic_initialscheme");
        if (scheme == null || !scheme.getBoolean("enable")) {
            return "初始化方案不存在或已禁用，";
        }
        QFilter items = new QFilter("id", "=", schemeId).and("itemgroup.imic_initentry_items.itemenabled", "=", true);
        List<Object> enabled = QueryServiceHelper.query("imic_initialscheme", "itemgroup.imic_initentry_items.id", items.toArray())
                .stream().map(r -> r.get("itemgroup.imic_initentry_items.id")).collect(Collectors.toList());
        for (Long id : itemIds) {
            if (!enabled.contains(id)) {
                return "任务项不存在或已停用，";
            }
        }
        boolean assigned = scheme.getBoolean("usedimension") && !scheme.getBoolean("isalluse");
        if (org != null && assigned && !QueryServiceHelper.exists("imic_assignrecord",
                new QFilter("initialscheme", "=", schemeId).and("org", "=", org).toArray())) {
            return "组织未分配该初始化方案，";
        }
        return null;
    }

    private static boolean done(Long itemId, String dimension) {
        return QueryServiceHelper.exists(UNIT, new QFilter("initialschemeentryid", "=", itemId).and("dimension", "=", dimension).toArray());
    }

    private static void mark(Object schemeId, List<Long> itemIds, Boolean isOrg, String dimension, Long userId, Date time) {
        for (Long id : itemIds) {
            if (done(id, dimension)) {
                continue;
            }
            DynamicObject unit = BusinessDataServiceHelper.newDynamicObject(UNIT);
            unit.set("initialscheme", schemeId);
            unit.set("initialschemeentryid", id);
            unit.set("dimension", dimension);
            unit.set("org", Boolean.TRUE.equals(isOrg) ? Long.valueOf(dimension) : null);
            unit.set("completeduser", userId);
            unit.set("completedtime", time);
            SaveServiceHelper.save(new DynamicObject[]{unit});
        }
    }

    private static void unmark(List<Long> itemIds, String dimension) {
        DeleteServiceHelper.delete(UNIT, new QFilter("initialschemeentryid", "in", itemIds).and("dimension", "=", dimension).toArray());
    }

    private static JSONObject result(String error) {
        JSONObject r = new JSONObject();
        r.put("flag", error == null);
        r.put("errorMsg", error == null ? "" : error);
        return r;
    }
}
