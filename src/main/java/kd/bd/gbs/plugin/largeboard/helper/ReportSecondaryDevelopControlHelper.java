/*
 * Records how edited chart configurations differ from the original ones, and queries the records
 * that hold the originals. saveSecondaryDevDiff pairs each edited row with the raw row that has
 * the same chartid and parses both configtext_tag values as JSON. compareJsonForSecondary then
 * walks the two objects recursively into a map from a dotted path to an {old, new} pair. The map
 * is written back to the edited row: in full in diffconfig_tag, and through
 * ReportDesignControlHelper.subStringFromJson in diffconfig. Both query methods select enabled
 * rows with versionidentifier "0" under the given parent bill number.
 */
package kd.bd.gbs.plugin.largeboard.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ReportSecondaryDevelopControlHelper {
	
	public static void saveSecondaryDevDiff(DynamicObjectCollection dynamicEditOptions, DynamicObjectCollection rawDataList) {
		// 按图表id比较原始配置与当前配置，记录差异
		if(EmptyUtil.isNoEmpty(rawDataList)) {
			// Each raw row needs a distinct chartid and a non-null configtext_tag; a repeated
			// chartid makes toMap throw IllegalStateException.
			Map<String, String> rawDataMap = rawDataList.stream().collect(Collectors.toMap(
				    s -> s.get("chartid").toString(),
				    s -> s.get("configtext_tag").toString()));
			for (DynamicObject dynamicObject : dynamicEditOptions) {
				// Edited rows whose chartid has no raw config, or an empty one, are left
				// unchanged.
				if(EmptyUtil.isNoEmpty(rawDataMap.get(dynamicObject.get("chartid")))) {
					JSONObject rawConfig = JSON.parseObject(rawDataMap.get(dynamicObject.get("chartid")));
					JSONObject editedConfig = JSON.parseObject(dynamicObject.get("configtext_tag").toString());
					Map<String, Object> differences = new HashMap<>();
					compareJsonForSecondary(rawConfig, editedConfig, "", differences);
					
					dynamicObject.set("diffconfig", ReportDesignControlHelper.subStringFromJson(JSON.toJSONString(differences)));
					dynamicObject.set("diffconfig_tag", JSON.toJSONString(differences));
				}
				
			}
		}
	}
	
	// 递归比较 JSON 对象
    private static void compareJsonForSecondary(JSONObject json1, JSONObject json2, String path, Map<String, Object> differences) {
        // Example: raw {"a":{"b":1,"c":2}} against edited {"a":{"b":1,"c":3},"d":4} records "a.c"
        // as [2,3] and "d" as ["missing",4], while the unchanged "a.b" is not recorded.
        for (Map.Entry<String, Object> entry : json1.entrySet()) {
            String key = entry.getKey();
            String fullPath = path.isEmpty() ? key : path + "." + key;
            Object value1 = new Object();
            Object value2 = new Object();

            if (json2.containsKey(key)) {
                value1 = entry.getValue();
                value2 = json2.get(key);

                // Only nested objects are recursed into. Arrays, or an object facing a non-object,
                // are compared whole with Objects.equals and recorded whole when they differ.
                if (value1 instanceof JSONObject && value2 instanceof JSONObject) {
                    // 如果两者都是 JSONObject，则递归比较
                	compareJsonForSecondary((JSONObject) value1, (JSONObject) value2, fullPath, differences);
                } else if (!Objects.equals(value1, value2)) {
                    // 值不相同，则记录差异
                    differences.put(fullPath, new Object[]{value1, value2});
                }
            } else {
                // json1 中存在但 json2 中不存在的字段
                differences.put(fullPath, new Object[]{entry.getValue(), "missing"});
            }
        }

        // 检查 json2 中存在但 json1 中不存在的字段
        for (String key : json2.keySet()) {
            // Keys present in both objects were handled by the first loop, so only additions are
            // recorded here, with "missing" as the old value.
            if (!json1.containsKey(key)) {
                String fullPath = path.isEmpty() ? key : path + "." + key;
                differences.put(fullPath, new Object[]{"missing", json2.get(key)});
            }
        }
    }
	
	/**
	 * 检查是否存在二开差异数据
	 */
	public static DynamicObjectCollection checkExistSecondaryDevData (DynamicObject dynamicConfigObject) {
		// Returns only ids, so the result serves as an existence check; it is empty when no row
		// matches.
		QFilter filter = new QFilter("billno", "=", dynamicConfigObject.get("parentbillno"));
		filter.and(new QFilter("enable", "=", "1"));
		filter.and(new QFilter("versionidentifier", "=", "0"));
        return QueryServiceHelper.query("gbs_largeboard", "id", new QFilter[]{filter});
	}
	
	/**
	 * 检查是否存在二开差异数据
	 */
	public static DynamicObjectCollection checkExistSecondaryDevDataForOption (DynamicObjectCollection dynamicObjects) {
		// Takes the parent bill number from the first element, so the collection must not be
		// empty; get(0) throws on an empty one.
		QFilter filter = new QFilter("billno", "=", dynamicObjects.get(0).get("parentbillno"));
		filter.and(new QFilter("enable", "=", "1"));
		filter.and(new QFilter("versionidentifier", "=", "0"));
        // Includes chartid and configtext_tag, the fields that saveSecondaryDevDiff reads from its
        // raw list.
        return QueryServiceHelper.query("gbs_diagram", "id"
        		+ ",versionidentifier"
        		+ ",chartid"
        		+ ",configtext_tag"
        		+ ",version"
        		+ ",parentversion"
        		+ ",diffconfig"
        		+ ",diffconfig_tag"
        		+ ",tenantid", new QFilter[]{filter});
	}
}
