package dllayer;

import app.http.DataResultListener;

/**
 * Receives the DL value the back end derives from the conversion data.
 */
public interface UserDlLayerDataListener extends DataResultListener {
}
