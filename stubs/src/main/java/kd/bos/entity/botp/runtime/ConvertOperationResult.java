/*
 * Keeps only a success flag and a message, whereas the host's push-down result also reports the
 * target bills it made.
 */
package kd.bos.entity.botp.runtime;

/**
 * Stand-in for the host platform's push-down result.
 */
public class ConvertOperationResult {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
