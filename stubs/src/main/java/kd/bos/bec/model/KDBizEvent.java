package kd.bos.bec.model;

/**
 * Stand-in for the host platform's business event.
 */
public class KDBizEvent {
}
