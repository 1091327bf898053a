package callback;

/**
 * Outcome of a ZF log report: the back end answered "ok", or why not.
 */
public interface ReportCallback {
    void onSuccess();

    void onFail(String msg);
}
