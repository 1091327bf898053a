/*
 * Receives banner display and click notifications from MsBannerAd and BannerAdManager.
 */
package com.ms.sdk.wrapper.banner;

public interface MsBannerAdListener {

    void onDisplayed();

    void onClicked();
}
