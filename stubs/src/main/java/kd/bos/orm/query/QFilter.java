package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's query filter. {@code and}/{@code or} join further filters to
 * this one and return it; a filter is tested against the values a resolver gives for its paths,
 * comparing as SQL would (a null value matches nothing).
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {Boolean.TRUE, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {Boolean.FALSE, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Every property path this filter and its joined filters read. */
    public List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        paths.add(property);
        for (Object[] nest : nests) {
            paths.addAll(((QFilter) nest[1]).getPaths());
        }
        return paths;
    }

    /**
     * This stub tests the filter in memory against a resolver, whereas the platform turns the
     * filter into SQL that the database runs.
     */
    public boolean test(Function<String, Object> resolver) {
        boolean result = match(resolver.apply(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(resolver);
            result = (Boolean) nest[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean match(Object actual) {
        switch (cp.trim().toLowerCase()) {
            case "in":
                return in(actual);
            case "not in":
                return actual != null && !in(actual);
            case "=":
                return same(actual, value);
            case "!=": {
                Integer c = compare(actual, value);
                return c != null && c != 0;
            }
            case ">": {
                Integer c = compare(actual, value);
                return c != null && c > 0;
            }
            case "<=": {
                Integer c = compare(actual, value);
                return c != null && c <= 0;
            }
            // Only the operators above are handled here. Others the platform accepts, such as "<",
            // ">=" or "like", throw instead of filtering.
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private boolean in(Object actual) {
        Collection<?> values;
        if (value instanceof Collection) {
            values = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            values = Arrays.asList((Object[]) value);
        } else {
            values = Arrays.asList(value);
        }
        for (Object v : values) {
            if (same(actual, v)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        Integer c = compare(a, b);
        return c != null && c == 0;
    }

    /**
     * Compares two values as SQL would: numbers by value, booleans against 1/0/true, dates by
     * time, else as text. Null when either is null.
     */
    public static Integer compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Integer.valueOf(Long.compare(((Date) a).getTime(), ((Date) b).getTime()));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return Integer.signum(a.toString().compareTo(b.toString()));
    }

    private static boolean bool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
