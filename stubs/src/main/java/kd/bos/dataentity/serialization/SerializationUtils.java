package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;

/**
 * Stand-in for the host platform's serializer: JSON by Jackson, a data entity written as the
 * object of its values (entries as arrays).
 */
public class SerializationUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJsonString(Object value) {
        try {
            return MAPPER.writeValueAsString(plain(value));
        } catch (JsonProcessingException e) {
            throw new KDException(e.getMessage(), e);
        }
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(plain(row)));
            return rows;
        }
        if (value instanceof DynamicObject) {
            Map<String, Object> values = new LinkedHashMap<>();
            ((DynamicObject) value).getValueMap().forEach((k, v) -> values.put(k, plain(v)));
            return values;
        }
        return value;
    }
}
