/*
 * Stand-in for the AppLovin MAX adapter (an ad network is not rebuilt): no network is reached.
 * A load succeeds after a short delay unless the config entry's "fail_loads" count says the next
 * loads of its ad unit fail. Showing starts AdScreenActivity, a plain full-screen ad; it reports
 * the impression as MAX's JSON, from the config entry ("revenue" in USD, "format", and "country"
 * when it has one) and the network that filled it, a tap as a click, the end of its "duration" seconds as a reward and
 * Close as the close. The adapter follows the host activity through the ad SDK's lifecycle
 * forwards.
 */
package com.ms.sdk.adapter.max;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ms.sdk.LifecycleDispatcher;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAffInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.lifecycle.ActivityLifecycleCallbacks;

public class MaxAdapter extends MsBaseAdapter {
    static final String EXTRA_REQUEST_ID = "request_id";
    static final String EXTRA_DURATION = "duration";
    static final long LOAD_DELAY = 500L;

    /** Adapters on screen, by request id, for AdScreenActivity to report to. */
    static final Map<String, MaxAdapter> showing = new ConcurrentHashMap<>();
    /** Loads still to fail, by ad unit. */
    private static final Map<String, Integer> failuresLeft = new ConcurrentHashMap<>();
    private static WeakReference<Activity> hostActivity = new WeakReference<>(null);

    private static final ActivityLifecycleCallbacks hostTracker = new ActivityLifecycleCallbacks() {
        @Override
        public void activityCreated(Activity activity) {
        }

        @Override
        public void activityStarted(Activity activity) {
        }

        @Override
        public void activityResumed(Activity activity) {
            hostActivity = new WeakReference<>(activity);
        }

        @Override
        public void activityPaused(Activity activity) {
        }

        @Override
        public void activityStopped(Activity activity) {
        }

        @Override
        public void activityDestroyed(Activity activity) {
            if (hostActivity.get() == activity) {
                hostActivity.clear();
            }
        }

        @Override
        public void activityRestarted(Activity activity) {
        }

        @Override
        public void activityFocusChanged(Activity activity) {
        }
    };

    /** The network that fills the ads. */
    protected String networkName() {
        return "AppLovin";
    }

    private JSONObject entry() {
        try {
            return new JSONObject(getAffInfo().mAffJson);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** True when the config entry's "fail_loads" count says this load of its ad unit fails. */
    static boolean nextLoadFails(MsAffInfo info) {
        int failLoads;
        try {
            failLoads = new JSONObject(info.mAffJson).optInt("fail_loads");
        } catch (JSONException e) {
            failLoads = 0;
        }
        failuresLeft.putIfAbsent(info.mAffKey, failLoads);
        int left = failuresLeft.get(info.mAffKey);
        failuresLeft.put(info.mAffKey, Math.max(0, left - 1));
        return left > 0;
    }

    @Override
    protected void loadAd(Context context) {
        LifecycleDispatcher.addActivityLifecycleCallbacks(hostTracker);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (nextLoadFails(getAffInfo())) {
                    onLoadFailure("no fill");
                } else {
                    onLoadSuccess();
                }
            }
        }, LOAD_DELAY);
    }

    @Override
    protected void showAd() {
        Context host = hostActivity.get() != null ? hostActivity.get() : MsSDK.getContext();
        showing.put(getRequestId(), this);
        Intent intent = new Intent(host, AdScreenActivity.class)
                .putExtra(EXTRA_REQUEST_ID, getRequestId())
                .putExtra(EXTRA_DURATION, entry().optInt("duration", 5));
        if (!(host instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        host.startActivity(intent);
    }

    /** The ad screen is up: the ad is open and its impression counts. */
    void onScreenShown() {
        MsBaseAdListener listener = getMsBaseAdListener();
        if (listener == null) {
            return;
        }
        listener.onAdOpened();
        JSONObject entry = entry();
        try {
            listener.onImpression(new JSONObject()
                    .put("Revenue", entry.optDouble("revenue"))
                    .put("AdUnitId", getAffInfo().mAffKey)
                    .put("NetworkName", networkName())
                    .put("Country", entry.opt("country"))
                    .put("NetworkPlacement", getAffInfo().mAffKey)
                    .put("AdFromat", entry.optString("format"))
                    .toString());
        } catch (JSONException e) {
            listener.onAdOpenFail(e.getMessage());
        }
    }

    void onScreenClicked() {
        MsBaseAdListener listener = getMsBaseAdListener();
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    void onScreenWatched() {
        MsBaseAdListener listener = getMsBaseAdListener();
        if (listener != null) {
            listener.onAdRewarded();
        }
    }

    void onScreenClosed() {
        showing.remove(getRequestId());
        MsBaseAdListener listener = getMsBaseAdListener();
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
