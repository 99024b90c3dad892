package kd.bos.algo;

import java.util.Map;

/**
 * Stand-in for the host platform's data-set row.
 */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getValueMap() {
        return values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Long getLong(String field) {
        Object value = values.get(field);
        if (value == null || value instanceof Number) {
            // an empty numeric column reads as 0, as in the host's database
            return value == null ? 0L : ((Number) value).longValue();
        }
        try {
            return Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new AlgoException("not a number: " + field + " = " + value);
        }
    }
}
