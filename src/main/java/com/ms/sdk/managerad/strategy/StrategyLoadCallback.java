package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.managerad.load.AdLoadManager;
import com.peldetro.common.base.utils.BaseHelper;

/**
 * Forwards AdLoadManager results to the strategy. Load requests must pass MsAffInfo, since each
 * callback casts to it.
 */
class StrategyLoadCallback implements com.ms.sdk.managerad.load.AdLoadListener {
    final Context context;
    final ParallelRequestStrategy strategy;

    StrategyLoadCallback(ParallelRequestStrategy strategy, Context ctx) {
        this.strategy = strategy;
        this.context = ctx;
    }

    @Override
    public void onBidded(Object obj, double d2, String bidId, String cpdId) {
        handleBidded((MsAffInfo) obj, d2, bidId, cpdId);
    }

    @Override
    public void onError(Object obj, String error) {
        handleError((MsAffInfo) obj, error);
    }

    @Override
    public void onLoaded(Object obj) {
        handleLoaded((MsAffInfo) obj);
    }

    public void handleLoaded(MsAffInfo obj) {
        try {
            java.lang.String key = obj.getPrimaryKey();
            // Ignores results for keys not in the current config.
            if (!strategy.hasAffInfo(key)) {
                return;
            }
            MsBaseAdapter adapter = AdLoadManager.getInstance().getAdapter(key);
            // A reported load with no adapter in the loaded map is handled like a failed load and
            // goes through the retry path.
            if (adapter == null) {
                this.handleError(obj, key + " from loaded map is null");
            } else {
                // 清除重试记录
                strategy.reloadCounts.remove(key);
            }
        } catch (java.lang.Throwable th) {
        }
    }

    public void handleBidded(MsAffInfo obj, double d2, String bidId, String cpdId) {
    }

    public void handleError(MsAffInfo affInfo, String error) {
        BaseHelper.runOnWorkThread(new LoadErrorRetryTask(this, "createLoadCallback onerror", affInfo, error));
    }
}
