package login;

/**
 * Result of a login report: the back end's answer, or why it failed.
 */
public interface LoginListener {
    void onSuccess(String result);

    void onFail(String msg);
}
