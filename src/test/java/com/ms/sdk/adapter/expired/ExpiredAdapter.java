package com.ms.sdk.adapter.expired;

import android.content.Context;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.MsBaseAdListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The test network "expired": its ads load at once and have expired when they are shown. The
 * failure of its first interstitial comes on a thread of the network's own, which the show waits
 * for; every other show throws.
 */
public class ExpiredAdapter extends MsBaseAdapter {
    private static final AtomicInteger interstitialShows = new AtomicInteger();

    @Override
    protected void loadAd(Context context) {
        onLoadSuccess();
    }

    @Override
    protected void showAd() {
        if (getAffInfo().mAffJson.contains("REWARDVIDEO") || interstitialShows.getAndIncrement() > 0) {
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
