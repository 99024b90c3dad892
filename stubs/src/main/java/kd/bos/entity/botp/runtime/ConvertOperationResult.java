package kd.bos.entity.botp.runtime;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the host platform's push-down result.
 */
public class ConvertOperationResult {

    private boolean success;
    private final Set<Object> targetBillIds = new LinkedHashSet<>();
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Set<Object> getTargetBillIds() {
        return targetBillIds;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
