// Stand-in for the host platform: entity metadata (types and operation lists) from the stand-in definitions.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.lang.Lang;
import kd.bos.standin.EntityDef;
import kd.bos.standin.Meta;
import kd.bos.standin.OpDef;

public final class EntityMetadataCache {
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        String[] n = {"save", "保存", "delete", "删除", "submit", "提交", "unsubmit", "撤销", "audit", "审核", "unaudit", "反审核",
            "new", "新增", "modify", "修改", "refresh", "刷新", "close", "关闭", "newentry", "增行", "deleteentry", "删行",
            "enable", "启用", "disable", "禁用", "copy", "复制", "view", "查看", "saveandnew", "保存并新增"};
        for (int i = 0; i < n.length; i += 2) {
            NAMES.put(n[i], n[i + 1]);
        }
    }

    private EntityMetadataCache() {
    }

    /** The entity's type, or null when nothing defines it. */
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.type(entityNumber);
    }

    /** The entity's operations as maps {key, type, name: language -> text, only the languages a per-language name gives}; empty for a blank or unknown key. */
    public static List<Map<String, Object>> getDataEntityOperate(String entityNumber) {
        List<Map<String, Object>> l = new ArrayList<>();
        EntityDef d = entityNumber == null || entityNumber.trim().isEmpty() ? null : Meta.entity(entityNumber);
        if (d == null) {
            return l;
        }
        for (OpDef op : d.operations.values()) {
            String text = op.name != null ? op.name : NAMES.containsKey(op.key) ? NAMES.get(op.key)
                    : NAMES.containsKey(op.type) ? NAMES.get(op.type) : op.key;
            LinkedHashMap<String, String> name = new LinkedHashMap<>();
            for (Lang lang : Lang.values()) {
                if (op.names == null) {
                    name.put(lang.toString(), text);
                } else if (op.names.containsKey(lang.toString())) {
                    name.put(lang.toString(), op.names.get(lang.toString()));
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("key", op.key);
            m.put("type", op.type);
            m.put("name", name);
            l.add(m);
        }
        return l;
    }
}
