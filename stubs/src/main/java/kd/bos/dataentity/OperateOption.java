package kd.bos.dataentity;

/**
 * Stand-in for the host platform's operation options: named text variables, which the stand-in
 * does not keep.
 */
public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
    }
}
