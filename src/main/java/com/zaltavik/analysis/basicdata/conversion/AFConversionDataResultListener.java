package com.zaltavik.analysis.basicdata.conversion;

import app.http.DataResultListener;

/**
 * Receives the campaign value the back end derives from the conversion data.
 */
public interface AFConversionDataResultListener extends DataResultListener {
}
