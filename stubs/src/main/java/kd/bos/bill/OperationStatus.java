package kd.bos.bill;

/**
 * Stand-in for the host platform's bill form states.
 */
public enum OperationStatus {
    VIEW
}
