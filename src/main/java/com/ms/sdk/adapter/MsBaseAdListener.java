package com.ms.sdk.adapter;

/**
 * What a network adapter reports about the ad it shows.
 */
public interface MsBaseAdListener {
    void onAdOpened();

    /** The impression, as JSON in the shape the mediation reports it. */
    void onImpression(String impressionData);

    void onAdClicked();

    void onAdRewarded();

    void onAdOpenFail(String message);

    void onAdClosed();
}
