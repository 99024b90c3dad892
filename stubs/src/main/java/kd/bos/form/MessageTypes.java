package kd.bos.form;

/**
 * Stand-in for the host platform's message kinds.
 */
public enum MessageTypes {
    Default
}
