// Stand-in for the host platform: the application cache, one in-memory map per region.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppCache {
    private static final Map<String, IAppCache> REGIONS = new ConcurrentHashMap<>();

    private AppCache() {
    }

    public static IAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, r -> new IAppCache() {
            private final Map<String, Object> map = new ConcurrentHashMap<>();

            public <T> T get(String key, Class<T> type) {
                return type.cast(map.get(key));
            }

            public void put(String key, Object value) {
                if (value == null) {
                    map.remove(key);
                } else {
                    map.put(key, value);
                }
            }

            public void remove(String key) {
                map.remove(key);
            }
        });
    }

    /** Stand-in: forgets every region (called by kd.bos.standin.Store.reset). */
    public static void reset() {
        REGIONS.clear();
    }
}
