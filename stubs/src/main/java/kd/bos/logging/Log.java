package kd.bos.logging;

/**
 * Stand-in for the host platform's logger.
 */
public interface Log {

    void error(String msg);

    void error(String msg, Throwable e);
}
