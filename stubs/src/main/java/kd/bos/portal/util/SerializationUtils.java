// Stand-in for the host platform: the portal's JSON helper (fastjson; nested objects come back as java.util.HashMap).
package kd.bos.portal.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** A map type gives the top object with its nested objects as HashMap and arrays as ArrayList. */
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (!Map.class.isAssignableFrom(type)) {
            return JSON.parseObject(json, type);
        }
        JSONObject o = JSON.parseObject(json);
        if (o == null) {
            return null;
        }
        Map<String, Object> inner = new HashMap<>();
        for (Map.Entry<String, Object> e : o.entrySet()) {
            inner.put(e.getKey(), plain(e.getValue()));
        }
        return type.isAssignableFrom(JSONObject.class) ? (T) new JSONObject(inner) : (T) inner;
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }

    private static Object plain(Object v) {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) {
                m.put(e.getKey(), plain(e.getValue()));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (Object o : (JSONArray) v) {
                l.add(plain(o));
            }
            return l;
        }
        return v;
    }
}
