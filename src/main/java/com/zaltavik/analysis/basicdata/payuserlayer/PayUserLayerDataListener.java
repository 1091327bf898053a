package com.zaltavik.analysis.basicdata.payuserlayer;

import app.http.DataResultListener;

/**
 * Receives the user's pay layer.
 */
public interface PayUserLayerDataListener extends DataResultListener {
}
