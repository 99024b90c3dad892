package kd.bos.entity.cache;

/**
 * Stand-in for the host platform's application cache.
 */
public interface IAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
