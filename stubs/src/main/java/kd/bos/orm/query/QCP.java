package kd.bos.orm.query;

/**
 * Stand-in for the host platform's compare operators.
 */
public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
}
