/*
 * Callbacks that report an interstitial's click, close, display and failed show.
 */
package com.ms.sdk.wrapper.interstitial;

public interface InterstitialAdListener {
    void onClicked();
    void onClosed();
    void onDisplayed();
    void onShowFailed(String msg);
}
