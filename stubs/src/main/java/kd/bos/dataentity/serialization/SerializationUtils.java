// Stand-in for the host platform: JSON (de)serialization of beans (fastjson).
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteNonStringKeyAsString);
    }

    /** A HashMap target gets plain HashMaps and ArrayLists at every depth, as the host's reader gives. */
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (type == HashMap.class) {
            return type.cast(plain(JSON.parse(json)));
        }
        return JSON.parseObject(json, type);
    }

    private static Object plain(Object o) {
        if (o instanceof Map) {
            HashMap<Object, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                m.put(e.getKey(), plain(e.getValue()));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object v : (List<?>) o) {
                l.add(plain(v));
            }
            return l;
        }
        return o;
    }
}
