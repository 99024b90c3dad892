/*
 * Keeps rows in a list in memory; orderBy sorts stably from the last key to the first, so the
 * first key ranks highest.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kd.bos.servicehelper.EntityStore;

/**
 * Stand-in for the host platform's data set: rows held in memory.
 */
public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows));
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rows, fields);
    }

    /** Orders by each {@code field [asc|desc]}, the first one first. */
    public DataSet orderBy(String[] expressions) {
        List<Row> sorted = new ArrayList<>(rows);
        for (int i = expressions.length - 1; i >= 0; i--) {
            String[] parts = expressions[i].trim().split("\\s+");
            Comparator<Row> comparator = Comparator.comparing(row -> row.get(parts[0]), EntityStore::order);
            sorted.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? comparator.reversed() : comparator);
        }
        return new DataSet(sorted);
    }

    @Override
    public void close() {
    }
}
