package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/**
 * Stand-in for the host platform's parameters of a bill form to show.
 */
public class BillShowParameter extends FormShowParameter {

    private Object pkId;
    private OperationStatus status;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }
}
