/*
 * Callback pair through which the HTTP tasks report success or failure.
 */
package app.http;

public interface ResultCallback {
    void onSuccess(String result, int resultCode);

    void onError(String message, int errCode);
}
