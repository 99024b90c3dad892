package kd.bos.context;

/**
 * Stand-in for the host platform's request context: one shared, settable context.
 */
public class RequestContext {

    /**
     * One context is shared by every thread and starts with a fixed account id, a fixed trace id
     * and user 0, whereas the host gives each request its own context.
     */
    private static final RequestContext CONTEXT = new RequestContext();

    private String accountId = "1";
    private String traceId = "stand-in-trace";
    private long currUserId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
