package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's application cache: one map-backed cache per region.
 */
public class AppCache {

    /**
     * Regions are plain maps in this process's memory, whereas the host's app cache is a
     * distributed cache shared across servers.
     */
    private static final Map<String, IAppCache> REGIONS = new ConcurrentHashMap<>();

    public static IAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, k -> new IAppCache() {
            private final Map<String, Object> values = new HashMap<>();

            @Override
            public synchronized void put(String key, Object value) {
                values.put(key, value);
            }

            @Override
            public synchronized <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }
        });
    }
}
