package kd.bos.logging;

/**
 * Stand-in for the host platform's logger factory: loggers write to standard error.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new Log() {
            @Override
            public void error(String msg) {
                System.err.println("ERROR " + name + ": " + msg);
            }

            @Override
            public void error(String msg, Throwable e) {
                error(msg + " (" + e + ")");
            }
        };
    }
}
