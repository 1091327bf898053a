package com.ms.sdk.adapter.banner;

/**
 * Outcome of a banner load: the impression data of the loaded ad, or why none loaded.
 */
public interface MsBannerLoadCallback {
    void onLoaded(String impressData);

    void onError(String errorMessage);
}
