package com.ms.sdk.adapter.expired;

import android.content.Context;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.MsBaseAdListener;

/**
 * The test network "expired": its ads load at once and have expired when they are shown. A
 * rewarded video's show throws; an interstitial's failure comes on a thread of the network's own,
 * which the show waits for.
 */
public class ExpiredAdapter extends MsBaseAdapter {

    @Override
    protected void loadAd(Context context) {
        onLoadSuccess();
    }

    @Override
    protected void showAd() {
        if (getAffInfo().mAffJson.contains("REWARDVIDEO")) {
            throw new IllegalStateException("expired");
        }
        MsBaseAdListener listener = getMsBaseAdListener();
        Thread network = new Thread(() -> listener.onAdOpenFail("expired"));
        network.start();
        try {
            network.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
