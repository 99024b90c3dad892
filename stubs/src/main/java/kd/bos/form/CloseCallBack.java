package kd.bos.form;

/**
 * Stand-in for the host platform's callback for a closed form.
 */
public class CloseCallBack {

    public CloseCallBack(Object plugin, String actionId) {
    }
}
