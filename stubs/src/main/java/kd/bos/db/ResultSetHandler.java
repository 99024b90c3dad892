package kd.bos.db;

import java.sql.ResultSet;

/**
 * Stand-in for the host platform's result-set reader.
 */
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
