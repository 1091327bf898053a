/*
 * Runs on a work thread after one network entry fails to load, as posted by
 * StrategyLoadCallback.handleError. It stops when the owning strategy is stopped (initNumber 0) or
 * no longer lists the entry's key. If no entry in the failed entry's queue has a valid cached
 * adapter, it starts an async load of the next entry in that queue, but only when that next key
 * has no reloadCounts record yet. Last, unless the error is null or the factory-null marker, it
 * asks the strategy to schedule a delayed retry of the failed entry itself.
 */
package com.ms.sdk.managerad.strategy;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.peldetro.common.RunWrapper;

import java.util.Map;

/**
 * Holds the failed entry, its error text and the callback whose strategy and context it acts on.
 */
class LoadErrorRetryTask extends RunWrapper {
    final MsAffInfo info;
    final String error;
    final StrategyLoadCallback callback;

    LoadErrorRetryTask(StrategyLoadCallback callback, String name, MsAffInfo info, String error) {
        super(name);
        this.callback = callback;
        this.info = info;
        this.error = error;
    }

    @Override
    public void run() {
        try {
            showLog();
            if (callback.strategy.initNumber == 0) {
                return;
            }

            boolean hasNext = false;
            String key = info.getPrimaryKey();
            if (!callback.strategy.hasAffInfo(key)) {
                return;
            }

            if (callback.strategy.reloadCounts.containsKey(key)) {
                callback.strategy.reloadCounts.get(key).intValue();
            }

            ParallelRequestStrategy.AffInfoQueue queue = callback.strategy.queueByInfo.get(info);
            MsAffInfo nextInfo = null;
            if (queue != null && !queue.infos.isEmpty()) {
                Map<String, MsBaseAdapter> loadedAdapters = ParallelRequestStrategy.adCache.getAdapters();
                String loadedKey = null;
                MsBaseAdapter adapter = null;
                boolean hasAdapter = false;
                // A valid cached adapter for any entry of this queue means the slot is still
                // covered, so no fallback entry is started.
                for (MsAffInfo loadedInfo : queue.infos) {
                    loadedKey = loadedInfo.getPrimaryKey();
                    adapter = loadedAdapters.get(loadedKey);
                    if (adapter != null && adapter.isValid()) {
                        hasAdapter = true;
                        break;
                    }
                }

                nextInfo = queue.nextInfo(info);
                if (!hasAdapter && nextInfo != null && callback.strategy.initNumber > 0) {
                    callback.strategy.countValidAdapters();

                    // 需要进行下一个联盟的补充
                    String nextKey = nextInfo.getPrimaryKey();
                    hasNext = false;
                    // A key already in reloadCounts has been started or is retrying, so it is not
                    // started twice; storing 1 marks the fallback as started.
                    if (!callback.strategy.reloadCounts.containsKey(nextKey)) {
                        hasNext = true;
                    }

                    if (hasNext) {
                        callback.strategy.reloadCounts.put(nextKey, 1);
                        callback.strategy.loadAdAsync(callback.context, nextInfo);
                    }
                }
            }

            // The factory-null error gets no self-retry; other errors go to scheduleReload, which
            // stops once the retry policy's maximum count is reached.
            if (error != null && !error.equals("adapter_factory_return_null")) {
                // 自身重试
                callback.strategy.scheduleReload(callback.context, info);
            }
        } catch (Throwable th) {
        }
    }
}
