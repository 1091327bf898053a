package com.zaltavik.analysis.basicdata.useradlayer;

import app.http.DataResultListener;

/**
 * Receives the user's ad layer.
 */
public interface UserAdLayerDataListener extends DataResultListener {
}
