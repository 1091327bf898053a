/*
 * Process-wide single reward video ad, created lazily by getInstance using double-checked locking.
 * Its constructor rejects a null activity and records the activity with MsSDK. The listener
 * setters log null arguments and do not pass them to the superclass.
 */
package com.ms.sdk;

import android.app.Activity;

import com.ms.sdk.wrapper.video.VideoAdListener;
import com.ms.sdk.wrapper.video.VideoLoadListener;
import com.ms.sdk.wrapper.video.RewardVideoWrapper;
import com.peldetro.common.tool.LogHelper;

/**
 * 激励广告
 */
public class MsRewardVideoAd extends RewardVideoWrapper {
    /**
     * volatile ensures that a thread passing the unsynchronized null check sees a fully
     * constructed instance.
     */
    private volatile static MsRewardVideoAd instance;

    protected MsRewardVideoAd(Activity activity) {
        if (activity == null){
            throw new IllegalArgumentException("activity is null");
        }
        MsSDK.rememberActivity(activity);
    }

    /**
     * The activity is only used by the first call. Later calls return the same instance and do not
     * record their activity, and a null activity on the first call throws
     * IllegalArgumentException.
     */
    public static MsRewardVideoAd getInstance(final Activity activity) {
        if (instance == null) {
            synchronized (MsRewardVideoAd.class) {
                if (instance == null) {
                    instance = new MsRewardVideoAd(activity);
                }
            }
        }
        return instance;
    }

    @Override
    public void setVideoAdListener(VideoAdListener adCallback) {
        // A null listener is logged and dropped here, so it never reaches the superclass.
        if (adCallback == null){
            LogHelper.cpLogE("MsRewardVideoAdListener, 不要传入null");
            return;
        }
        super.setVideoAdListener(adCallback);
    }

    @Override
    public void setLoadCallback(VideoLoadListener loadCallback) {
        if (loadCallback == null) {
            LogHelper.cpLogE("MsRewardVideoLoadCallback, mAdsCallback不要传入null");
            return;
        }
        super.setLoadCallback(loadCallback);
    }

}
