package com.zaltavik.analysis.sdk.api;

/**
 * Result of asking for the SDK's user id.
 */
public interface GetUerIdListener {
    void onSuccess(String userId);

    void onFail(String msg);
}
