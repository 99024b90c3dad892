package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's metadata cache: one type per entity name, made on first use.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName, MainEntityType::new);
    }

    public static synchronized void reset() {
        TYPES.clear();
    }
}
