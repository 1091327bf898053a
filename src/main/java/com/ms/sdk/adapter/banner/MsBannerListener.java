package com.ms.sdk.adapter.banner;

/**
 * Told when the user taps a banner ad.
 */
public interface MsBannerListener {
    void onClicked();
}
