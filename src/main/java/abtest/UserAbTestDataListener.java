package abtest;

import app.http.DataResultListener;

/**
 * Receives the user's AB-test data as JSON text.
 */
public interface UserAbTestDataListener extends DataResultListener {
}
