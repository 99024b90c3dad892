package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's database: an in-memory store of bills by entity name and
 * primary key, and the query engine the service helpers run on it. Saved and loaded bills are
 * copies, so a change lasts only when it is saved. A query gives one row per bill, or one per
 * entry row when a select, filter or order path runs through an entry.
 */
public final class EntityStore {

    private static final Map<String, Map<Object, DynamicObject>> BILLS = new LinkedHashMap<>();
    private static long nextId = 100000L;

    private EntityStore() {
    }

    public static synchronized long newId() {
        return ++nextId;
    }

    public static synchronized void reset() {
        BILLS.clear();
        EntityMetadataCache.reset();
    }

    /** Gives an id to the bill and its entry rows where they have none, and stores a copy. */
    public static synchronized void save(DynamicObject bill) {
        giveIds(bill);
        String entity = bill.getDynamicObjectType().getName();
        BILLS.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(key(bill.getPkValue()), copy(bill, null));
    }

    public static void giveIds(DynamicObject bill) {
        Object pk = bill.getPkValue();
        if (pk == null || pk instanceof Number && ((Number) pk).longValue() == 0) {
            bill.set("id", newId());
        }
        for (Object value : bill.getValueMap().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(EntityStore::giveIds);
            }
        }
    }

    private static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : String.valueOf(pk);
    }

    /** A deep copy: entries and references are copied too. */
    public static DynamicObject copy(DynamicObject source, DynamicObject parent) {
        DynamicObject target = new DynamicObject(source.getDynamicObjectType());
        target.setParent(parent);
        for (Map.Entry<String, Object> e : source.getValueMap().entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType(), target);
                rows.forEach(row -> copied.add(copy(row, target)));
                value = copied;
            } else if (value instanceof DynamicObject) {
                value = copy((DynamicObject) value, null);
            }
            target.getValueMap().put(e.getKey(), value);
        }
        return target;
    }

    /** Copies of the bills of which the bill itself, or some entry row, satisfies the filters. */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        Object previous = null;
        for (Object[] context : contexts(entity, new ArrayList<>(), filters)) {
            if (context[0] != previous) {
                result.add(copy((DynamicObject) context[0], null));
            }
            previous = context[0];
        }
        return result;
    }

    /**
     * Plain rows for the select fields ({@code path [alias]} or {@code path*path alias}), keyed
     * by the alias or the path as written; a path that ends on a reference gives its id.
     */
    public static synchronized List<Map<String, Object>> query(String entity, String selectFields, QFilter[] filters,
            String orderBy) {
        List<String[]> selects = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String item : selectFields == null ? new String[0] : selectFields.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                selects.add(new String[] {parts[0], parts[parts.length - 1]});
                for (String path : parts[0].split("\\*")) {
                    paths.add(path);
                }
            }
        }
        List<String[]> orders = new ArrayList<>();
        for (String item : orderBy == null ? new String[0] : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                String path = parts[0];
                for (String[] select : selects) {
                    if (select[1].equals(path)) {
                        path = select[0];
                    }
                }
                orders.add(new String[] {path, parts.length > 1 ? parts[1] : "asc"});
                paths.add(path);
            }
        }
        List<Object[]> contexts = contexts(entity, paths, filters);
        for (int i = orders.size() - 1; i >= 0; i--) {
            String[] order = orders.get(i);
            Comparator<Object[]> comparator = Comparator.comparing(c -> value(c, order[0]), EntityStore::order);
            contexts.sort("desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object[] context : contexts) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String[] select : selects) {
                row.put(select[1], value(context, select[0]));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Orders two values as SQL would, nulls first. */
    public static int order(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Integer c = QFilter.compare(a, b);
        return c == null ? 0 : c;
    }

    /** {bill, entry key, entry row} for each bill, or each entry row a path runs through. */
    private static List<Object[]> contexts(String entity, List<String> paths, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                paths.addAll(filter.getPaths());
            }
        }
        Collection<DynamicObject> bills = BILLS.getOrDefault(entity, new LinkedHashMap<>()).values();
        String entryKey = null;
        for (String path : paths) {
            int dot = path.indexOf('.');
            if (entryKey != null || dot < 0) {
                continue;
            }
            for (DynamicObject bill : bills) {
                IDataEntityProperty property = bill.getDynamicObjectType().getProperties().get(path.substring(0, dot));
                if (property instanceof DynamicProperty && ((DynamicProperty) property).getItemType() != null) {
                    entryKey = path.substring(0, dot);
                }
            }
        }
        List<Object[]> contexts = new ArrayList<>();
        for (DynamicObject bill : bills) {
            List<DynamicObject> rows = new ArrayList<>();
            if (entryKey != null) {
                rows.addAll(bill.getDynamicObjectCollection(entryKey));
            }
            if (rows.isEmpty()) {
                rows.add(null);
            }
            for (DynamicObject row : rows) {
                Object[] context = {bill, entryKey, row};
                boolean kept = true;
                for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                    kept = kept && filter.test(path -> value(context, path));
                }
                if (kept) {
                    contexts.add(context);
                }
            }
        }
        return contexts;
    }

    private static Object value(Object[] context, String expression) {
        if (expression.contains("*")) {
            BigDecimal product = null;
            for (String path : expression.split("\\*")) {
                Object factor = value(context, path);
                if (factor == null) {
                    return null;
                }
                BigDecimal number = new BigDecimal(factor.toString());
                product = product == null ? number : product.multiply(number);
            }
            return product;
        }
        if (expression.matches("-?\\d+")) {
            return Long.valueOf(expression);
        }
        String entryKey = (String) context[1];
        DynamicObject owner = (DynamicObject) context[0];
        String path = expression;
        if (entryKey != null && expression.startsWith(entryKey + ".")) {
            owner = (DynamicObject) context[2];
            path = expression.substring(entryKey.length() + 1);
        }
        Object value = owner == null ? null : owner.get(path);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
