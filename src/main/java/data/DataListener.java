package data;

import dllayer.UserDlLayerDataListener;

/**
 * Receives the DL data of a request.
 */
public interface DataListener extends UserDlLayerDataListener {
}
