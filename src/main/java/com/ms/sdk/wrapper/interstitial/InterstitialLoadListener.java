/*
 * Callbacks that report whether a placement's interstitial loaded or failed.
 */
package com.ms.sdk.wrapper.interstitial;

public interface InterstitialLoadListener {
    void onLoadSuccessed(String placement);
    void onLoadFailed(String placement);
}
