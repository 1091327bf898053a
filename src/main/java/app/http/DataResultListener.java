package app.http;

/**
 * Result of a data request: the value the back end answered, or why there is none.
 */
public interface DataResultListener {
    void onSuccess(String value);

    void onFail(String message);
}
