package com.ms.sdk.managerad.load;

/**
 * Outcome of loading the ad of one network entry T.
 */
public interface AdLoadListener<T> {
    void onLoaded(T info);

    void onError(T info, String error);

    void onBidded(T info, double price, String bidId, String cpdId);
}
