package kd.bos.form;

/**
 * Stand-in for the host platform's way of opening a form.
 */
public class OpenStyle {

    private ShowType showType;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
