package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's parameters of a form to show.
 */
public class FormShowParameter {

    private String formId;
    private Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    /**
     * The callback is dropped, so nothing is called back when the form closes, whereas the host
     * keeps it and calls back the plugin with its action id.
     */
    public void setCloseCallBack(CloseCallBack closeCallBack) {
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }
}
