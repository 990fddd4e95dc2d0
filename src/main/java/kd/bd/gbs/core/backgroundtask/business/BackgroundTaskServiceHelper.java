package kd.bd.gbs.core.backgroundtask.business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads the background task settings: the global record, the config of a bill type (or of the
 * entity it inherits from), its ignored task numbers and its log display rules.
 */
public class BackgroundTaskServiceHelper {

    private static final String CONFIG = "gbs_bgtaskconfig";

    /**
     * The global settings record, the one the config list opens (pk 1010, shipped as preset data).
     */
    public static DynamicObject getGlobalBackgroundTaskConfig() {
        return BusinessDataServiceHelper.loadSingle("gbs_globalconfig", new QFilter[]{new QFilter("id", "=", 1010L)});
    }

    /**
     * The config of the bill type, else the config of the nearest entity it inherits from; null when none.
     */
    public static DynamicObject loadBgTaskConfigWithInherit(String billType) {
        List<DynamicObject> chain = configChain(billType);
        return chain.isEmpty() ? null : chain.get(0);
    }

    /**
     * Task numbers marked ignored in the config and in the configs of the entities it inherits from.
     */
    public static Set<String> getIgnoreTaskNumbers(DynamicObject config) {
        Set<String> numbers = new HashSet<>();
        if (config != null) {
            for (DynamicObject dyn : configChain(config.getString("number"))) {
                for (DynamicObject row : dyn.getDynamicObjectCollection("tasktypeentity")) {
                    if (row.getBoolean("isignore")) {
                        numbers.add(row.getString("servicenumber"));
                    }
                }
            }
        }
        return numbers;
    }

    public static Set<String> getIgnoreTaskNumbers(String billType) {
        return getIgnoreTaskNumbers(loadBgTaskConfigWithInherit(billType));
    }

    /**
     * The config's log display rules by task number, each a map of matchrule and diaplayrule; rows
     * without a match text are left out.
     */
    public static Map<String, List<Map<String, Object>>> getBackgroundTaskConfigLogByBillType(DynamicObject config) {
        Map<String, List<Map<String, Object>>> rules = new HashMap<>(8);
        for (DynamicObject row : config.getDynamicObjectCollection("errorconfigentity")) {
            if (StringUtils.isBlank(row.getString("matchrule"))) {
                continue;
            }
            Map<String, Object> rule = new HashMap<>(2);
            rule.put("matchrule", row.getString("matchrule"));
            rule.put("diaplayrule", row.getString("diaplayrule"));
            rules.computeIfAbsent(row.getString("tasknumber"), k -> new ArrayList<>()).add(rule);
        }
        return rules;
    }

    /**
     * The configs of the bill type and of the entities it inherits from, nearest first.
     */
    private static List<DynamicObject> configChain(String billType) {
        List<DynamicObject> chain = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String type = billType; StringUtils.isNotBlank(type) && seen.add(type); type = parentOf(type)) {
            DynamicObject config = BusinessDataServiceHelper.loadSingle(CONFIG, new QFilter[]{new QFilter("number", "=", type)});
            if (config != null) {
                chain.add(config);
            }
        }
        return chain;
    }

    private static String parentOf(String entityNumber) {
        DynamicObjectCollection rows = QueryServiceHelper.query("bos_entityobject", "parentid",
                new QFilter[]{new QFilter("number", "=", entityNumber)});
        return rows.isEmpty() ? null : rows.get(0).getString("parentid");
    }
}
