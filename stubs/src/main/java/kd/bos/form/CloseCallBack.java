package kd.bos.form;

/**
 * Stand-in for the host platform's callback for a closed form; the stand-in keeps the action id.
 */
public class CloseCallBack {

    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
