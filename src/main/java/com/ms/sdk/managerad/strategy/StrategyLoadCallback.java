/*
 * Receives load results from the load manager and routes them to its ParallelRequestStrategy. A
 * success clears that key's retry count, and a failure becomes a LoadErrorRetryTask posted to a
 * work thread. Successes for keys the strategy no longer lists are ignored, and bid results are
 * accepted without action.
 */
package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.managerad.load.AdLoadListener;
import com.ms.sdk.managerad.load.AdLoadManager;
import com.peldetro.common.base.utils.BaseHelper;

/**
 * Forwards AdLoadManager results to the strategy.
 */
class StrategyLoadCallback implements AdLoadListener<MsAffInfo> {
    /**
     * Context reused by the fallback and retry loads that LoadErrorRetryTask starts.
     */
    final Context context;
    final ParallelRequestStrategy strategy;

    StrategyLoadCallback(ParallelRequestStrategy strategy, Context ctx) {
        this.strategy = strategy;
        this.context = ctx;
    }

    @Override
    public void onBidded(MsAffInfo info, double price, String bidId, String cpdId) {
        handleBidded(info, price, bidId, cpdId);
    }

    @Override
    public void onError(MsAffInfo info, String error) {
        handleError(info, error);
    }

    @Override
    public void onLoaded(MsAffInfo info) {
        handleLoaded(info);
    }

    /**
     * A load reported as done with no adapter in the cache is treated as an error, so it takes the
     * same retry path as a failed load.
     */
    public void handleLoaded(MsAffInfo info) {
        try {
            String key = info.getPrimaryKey();
            if (!strategy.hasAffInfo(key)) {
                return;
            }
            MsBaseAdapter adapter = AdLoadManager.getInstance().getAdapter(key);
            if (adapter == null) {
                this.handleError(info, key + " from loaded map is null");
            } else {
                // 清除重试记录
                strategy.reloadCounts.remove(key);
            }
        } catch (Throwable th) {
        }
    }

    public void handleBidded(MsAffInfo info, double price, String bidId, String cpdId) {
    }

    public void handleError(MsAffInfo affInfo, String error) {
        BaseHelper.runOnWorkThread(new LoadErrorRetryTask(this, "createLoadCallback onerror", affInfo, error));
    }
}
