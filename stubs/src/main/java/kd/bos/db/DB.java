package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import kd.bos.exception.KDException;

/**
 * Stand-in for the host platform's database access: runs SQL on an H2 in-memory database named
 * after the route. A caller creates and fills the tables with plain JDBC on {@link #getUrl}.
 */
public class DB {

    public static String getUrl(String routeKey) {
        return "jdbc:h2:mem:" + routeKey + ";DB_CLOSE_DELAY=-1";
    }

    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        try (Connection connection = DriverManager.getConnection(getUrl(route.getRouteKey()));
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                Object value = params[i].getValue();
                int type = params[i].getSqlType();
                if (value instanceof Date && !(value instanceof java.sql.Date || value instanceof Timestamp
                        || value instanceof java.sql.Time)) {
                    long time = ((Date) value).getTime();
                    value = type == Types.DATE ? new java.sql.Date(time) : new Timestamp(time);
                }
                statement.setObject(i + 1, value, type);
            }
            try (ResultSet rs = statement.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (Exception e) {
            throw new KDException(e.getMessage(), e);
        }
    }
}
