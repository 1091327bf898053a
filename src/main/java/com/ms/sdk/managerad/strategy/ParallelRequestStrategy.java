/*
 * Keeps an ad slot filled by loading its configured network entries in parallel and handing out
 * the first valid cached adapter in config order. setConfig must run first: it copies the entries
 * into infoList, builds a one-entry AffInfoQueue per entry and sets initNumber, which the load
 * paths check, with zero meaning stopped. reloadRunner calls fillUp, whose pass loads the head of
 * each active queue through the shared AdLoadManager, with StrategyLoadCallback as listener.
 * Failures come back as LoadErrorRetryTask, which uses reloadCounts, loadAdAsync and
 * scheduleReload for fallbacks and delayed retries, while obtainAdapter and onAdapterShown consume
 * and evict cached adapters.
 */
package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.managerad.retry.RetryPolicy;
import com.ms.sdk.managerad.config.StrategyConfig;
import com.ms.sdk.managerad.load.AdLoadListener;
import com.ms.sdk.managerad.load.AdLoadManager;
import com.peldetro.common.RunWrapper;
import com.peldetro.common.base.utils.BaseHelper;
import com.peldetro.common.tool.LogHelper;
import com.peldetro.network.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ParallelRequestStrategy implements RequestStrategy {
    /**
     * Static so LoadErrorRetryTask reads the same cache; refreshed from getInstance at each fill
     * pass and when null in obtainAdapter.
     */
    static volatile AdLoadManager adCache = AdLoadManager.getInstance();
    /**
     * Single reusable fill task, reposted rather than recreated while set; dropped when setConfig
     * receives null.
     */
    private RunWrapper reloadRunner;

    /**
     * Maps each configured entry to its own queue; lookups use MsAffInfo equality, so callbacks
     * must pass an equal entry object to find it.
     */
    Map<MsAffInfo, AffInfoQueue> queueByInfo = new ConcurrentHashMap<>();
    /**
     * Retry count per primary key: absent means not yet retried or loaded successfully, since
     * handleLoaded removes it; scheduleReload stops at the policy maximum, and a fallback start
     * stores 1.
     */
    Map<String, Integer> reloadCounts = new ConcurrentHashMap<>();
    /**
     * Number of configured entries; 0 means no config or an empty list and makes loadAdInternal
     * and fillUp return early.
     */
    int initNumber;

    /**
     * Configured entries in config order; obtainAdapter's priority follows this order.
     */
    private final List<MsAffInfo> infoList = Collections.synchronizedList(new ArrayList<MsAffInfo>());
    private final List<AffInfoQueue> queueList = Collections.synchronizedList(new ArrayList<AffInfoQueue>());
    private final List<String> keyList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Gathers every configured entry into one queue during setConfig.
     */
    private AffInfoQueue currentQueue;
    private StrategyConfig config;

    private AtomicBoolean filling = new AtomicBoolean(false);
    private AdLoadListener<MsAffInfo> loadCallback;

    /**
     * Creates the load callback with the application context and the fill task; the config itself
     * is applied through setConfig, as RequestStrategyFactory does right after building.
     */
    public ParallelRequestStrategy(StrategyConfig config) {
        if (loadCallback == null) {
            createLoadCallback(MsSDK.getContext().getApplicationContext());
        }

        if (reloadRunner == null) {
            ensureReloadRunner();
        }
    }

    private void ensureReloadRunner() {
        if (reloadRunner == null) {
            reloadRunner = new RunWrapper("mLoadRunnable") {
                @Override
                public void run() {
                    showLog();
                    fillUp(MsSDK.getContext());
                }
            };
        }
    }

    /**
     * One listener instance per strategy, shared by every load it starts.
     */
    private AdLoadListener<MsAffInfo> createLoadCallback(Context context) {
        loadCallback = new StrategyLoadCallback(this, context);
        return loadCallback;
    }
    /**
     * Skips when stopped or offline; otherwise records the entry as pending in its queue before
     * handing it to the load manager, whose result arrives on loadCallback.
     */
    private void loadAdInternal(Context context, MsAffInfo affInfo) {
        if (affInfo == null || initNumber == 0) {
            return;
        }
        try {
            if (!NetworkUtil.isNetworkConnected(context)) {
                return;
            }
            AffInfoQueue queue = queueByInfo.get(affInfo);
            if (queue != null) {
                queue.addPending(affInfo);
            }
            adCache.load(config, affInfo, loadCallback);
        } catch (Throwable th) {
        }
    }

    private AffInfoQueue newQueue(MsAffInfo affInfo) {
        AffInfoQueue queue = new AffInfoQueue();
        queue.addInfo(affInfo);
        return queue;
    }

    /**
     * Posts one fill pass to the load thread pool; a null context, no config, zero initNumber or
     * no network ends it before posting.
     */
    private void fillUp(Context context) {
        if (context == null) {
            return;
        }
        if (config == null || initNumber == 0) {
            return;
        }
        try {
            if (!NetworkUtil.isNetworkConnected(context)) {
                return;
            }
            BaseHelper.runInLoadThreadPool(new RunWrapper("fillup") {
                @Override
                public void run() {
                    // Only one pass runs at a time; the pass that set filling clears it in finally
                    // so a thrown exception cannot block later passes.
                    if (!filling.compareAndSet(false, true)) {
                        return;
                    }
                    try {
                        showLog();
                        adCache = AdLoadManager.getInstance();
                        ArrayList<MsAffInfo> infos = collectNextInfos();
                        if (infos != null && !infos.isEmpty()) {
                            for (MsAffInfo info : infos) {
                                // Rechecked for each entry so a setConfig(null) during the pass
                                // stops the remaining loads.
                                if (initNumber == 0) {
                                    break;
                                }
                                loadAdInternal(context, info);
                            }
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    } finally {
                        filling.set(false);
                    }
                }
            });
        } catch (Throwable th) {
        }
    }

    /**
     * Moves a single load off the caller's thread; used by delayed retries and fallback loads.
     */
    final void loadAdAsync(final Context context, final MsAffInfo affInfo) {
        BaseHelper.runInLoadThreadPool(new RunWrapper("loadAdAsyn") {
            @Override
            public void run() {
                showLog();
                loadAdInternal(context, affInfo);
            }
        });
    }

    /**
     * Configs count as the same when their lists have equal size and each entry of the first is
     * contained in the second, ignoring order; e.g. [A,B] and [B,A] match, so setConfig keeps its
     * queues and counts.
     */
    private boolean isSameConfig(StrategyConfig config1, StrategyConfig config2) {
        if (config1 == config2) {
            return true;
        }
        if (config1 == null || config2 == null) {
            return false;
        }

        ArrayList<MsAffInfo> infos1 = config1.getAffInfoList();
        ArrayList<MsAffInfo> infos2 = config2.getAffInfoList();
        if (infos1.size() != infos2.size()) {
            return false;
        }

        if (infos1.isEmpty()) {
            return true;
        }

        for (MsAffInfo info : infos1) {
            if (!infos2.contains(info)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Copies infoList under its lock so the scan does not race with setConfig clearing it;
     * matching is by primary key, which lets callbacks ignore keys a newer config dropped.
     */
    final boolean hasAffInfo(String key) {
        ArrayList<MsAffInfo> affInfos = null;
        synchronized (infoList) {
            affInfos = new ArrayList<>(infoList);
        }
        if (!affInfos.isEmpty()) {
            for (MsAffInfo info : affInfos) {
                if (info.getPrimaryKey().equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With allowLoaded false it returns true without consulting the cache; with true it asks the
     * load manager about the adapter's key.
     */
    private boolean isAdLoaded(boolean allowLoaded, MsBaseAdapter adapter) {
        if (allowLoaded) {
            return adCache.isLoaded(adapter.getAffInfo().getPrimaryKey());
        }
        return true;
    }

    /**
     * Counts configured entries whose cached adapter exists and is valid; e.g. three entries with
     * one valid and one invalid cached adapter give 1.
     */
    final int countValidAdapters() {
        int validCount = 0;

        List<MsAffInfo> infos = null;
        Map<String, MsBaseAdapter> loadedAdapters;
        if (infoList != null) {
            infos = new ArrayList<>(infoList);
            if (!infos.isEmpty()) {
                loadedAdapters = adCache.getAdapters();
                for (MsAffInfo info : infos) {
                    MsBaseAdapter baseAdapter = loadedAdapters.get(info.getPrimaryKey());
                    if (baseAdapter != null && baseAdapter.isValid()) {
                        validCount++;
                    }
                }
            }
        }

        return validCount;
    }

    /**
     * Takes the head of each active queue under the queueList lock, skipping duplicates; setConfig
     * puts at most initNumber queues into queueList.
     */
    private ArrayList<MsAffInfo> collectNextInfos() {
        ArrayList<MsAffInfo> infos = new ArrayList<>();
        synchronized (queueList) {
            for (AffInfoQueue queue : queueList) {
                MsAffInfo info = queue.nextInfo(null);
                if (info != null && !infos.contains(info)) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    /**
     * With a stored count n below the policy maximum it waits getReloadDelay(n), then stores n+1
     * and loads again; e.g. a first failure reads 0, waits the delay for 0 and stores 1. At the
     * maximum nothing is scheduled.
     */
    final void scheduleReload(final Context context, final MsAffInfo affInfo) {
        final String key = affInfo.getPrimaryKey();
        final int maxReloadCount = RetryPolicy.getInstance().maxReloadCount();
        final Integer count = reloadCounts.get(key);
        final int curCount = count != null ? count : 0;
        if (curCount >= maxReloadCount) {
            return;
        }

        final int nextCount = curCount + 1;
        final long delay = RetryPolicy.getInstance().getReloadDelay(curCount);
        BaseHelper.runOnWorkThread(new RunWrapper("reloadAd") {
            @Override
            public void run() {
                showLog();
                // The count advances only when online at run time, so a retry skipped while
                // offline does not use up an attempt.
                if (NetworkUtil.isNetworkConnected(context)) {
                    reloadCounts.put(key, nextCount);
                    loadAdAsync(context, affInfo);
                }
            }
        }, delay);
    }

    @Override
    public MsBaseAdapter obtainAdapter(final Context ctx, final String placementId, boolean preload) {
        if (adCache == null) {
            adCache = AdLoadManager.getInstance();
        }

        Map<String, MsBaseAdapter> loadedAdapters = adCache.getAdapters();
        MsBaseAdapter adapter = null;
        try {
            if (!loadedAdapters.isEmpty() && infoList != null) {
                List<MsAffInfo> infos = new ArrayList<>(infoList);
                if (!infos.isEmpty()) {
                    for (MsAffInfo info : infos) {
                        LogHelper.i(config.getName() + " peek, 根据affinfo_list配置排序开始 affInfo is " + info.getPrimaryKey());
                        String affInfoKey = info.getPrimaryKey();
                        adapter = loadedAdapters.get(affInfoKey);
                        if (adapter != null) {
                            if (adapter.isValid()) {
                                adapter.restoreForPreload();
                                break;
                            } else {
                                // isAdLoaded(false, ...) is true, so an invalid adapter that was
                                // shown is destroyed before removal, while an unshown one is only
                                // dropped from the map.
                                if (adapter.isShown() && isAdLoaded(false, adapter)) {
                                    adapter.destroy();
                                }
                                loadedAdapters.remove(affInfoKey);
                                adapter = null;
                            }
                        }
                    }
                } else {
                    adapter = null;
                }
            } else {
                adapter = null;
            }
            if (adapter != null) {
                adapter.setResType(3);
            }
        } catch (Throwable th) {
        }

        // reload
        if (preload) {
            if (reloadRunner == null) {
                ensureReloadRunner();
            }

            // Removing before posting keeps at most one queued copy of the fill task.
            if (!reloadRunner.isRunnig()) {
                BaseHelper.removeOnWorkThread(reloadRunner);
                BaseHelper.runOnWorkThread(reloadRunner);
            }
        }

        return adapter;
    }

    @Override
    public void onAdapterShown(MsBaseAdapter adapter) {
        if (adapter == null) {
            return;
        }
        BaseHelper.runOnWorkThread(new RunWrapper("doAfterAdapterShowed") {
            @Override
            public void run() {
                showLog();
                if (adapter.getAffInfo() == null || adapter.getAffInfo().getPrimaryKey() == null) {
                    return;
                }

                LogHelper.i("doAfterAdapterShowed, remove from loaded map, key: " + adapter.getAffInfo().getPrimaryKey());
                adCache.removeLoaded(adapter.getAffInfo().getPrimaryKey());
                AffInfoQueue queue = queueByInfo.get(adapter.getAffInfo());
                if (queue != null) {
                    queue.removePending(adapter.getAffInfo());
                }
            }
        });
    }

    @Override
    public void setConfig(StrategyConfig newConfig) {
        LogHelper.i("requestStrategy setConfigItem " + newConfig);
        if (config != newConfig) {
            if (config != null && isSameConfig(newConfig, config)) {
                return;
            }

            config = newConfig;
            // Clearing the flag lets a pass start for the new config even while a pass for the old
            // one is still running.
            filling.set(false);
            // Cleared under queueList's lock, which collectNextInfos also holds, so it does not
            // see a half-reset state.
            synchronized (queueList) {
                infoList.clear();
                queueList.clear();
                queueByInfo.clear();
                keyList.clear();
                reloadCounts.clear();
                currentQueue = null;
            }

            if (config == null) {
                initNumber = 0;
                if (reloadRunner != null) {
                    BaseHelper.removeOnWorkThread(reloadRunner);
                    reloadRunner = null;
                }
                return;
            }
            initNumber = config.getAffInfoList().size();
            if (initNumber == 0) {
                LogHelper.w("mInitNumber == 0， 结束当前广告层的任何请求");
                return;
            }
            if (config.getAffInfoList().isEmpty()) {
                LogHelper.w("当前联盟列表为空， 结束当前广告层的任何请求");
                initNumber = 0;
                return;
            }

            if (config.getAffInfoList() != null) {
                infoList.addAll(config.getAffInfoList());
            }

            List<AffInfoQueue> tempQueues = new ArrayList<AffInfoQueue>(infoList.size());
            for (MsAffInfo info : infoList) {
                AffInfoQueue queue = newQueue(info);
                queueByInfo.put(info, queue);
                if (!tempQueues.contains(queue)) {
                    tempQueues.add(queue);
                }
                if (currentQueue == null) {
                    currentQueue = new AffInfoQueue();
                }
                currentQueue.addInfo(info);
                // 重置等待加载列表
                queue.removePending(info);

                if (queue.infos.size() == 0) {
                    queueByInfo.remove(info);
                }
            }

            synchronized (queueList) {
                if (tempQueues.size() > 0) {
                    if (initNumber < 0) {
                        queueList.addAll(tempQueues);
                    } else {
                        if (initNumber > 0 && tempQueues.size() > 0) {
                            // E.g. three entries give initNumber 3 and three queues, so all three
                            // move into queueList in config order.
                            int count = Math.min(initNumber, tempQueues.size());
                            while (count > 0 && tempQueues.size() > 0) {
                                count--;
                                queueList.add(tempQueues.remove(0));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public HashSet getValidAffNames() {
        ArrayList<MsAffInfo> configInfos = config.getAffInfoList();
        HashSet validAffNames = new HashSet(configInfos.size());
        MsBaseAdapter adapter = null;
        for (MsAffInfo affInfo : configInfos) {
            adapter = adCache.getAdapter(affInfo.getPrimaryKey());
            if (adapter != null && adapter.isValid()) {
                validAffNames.add(affInfo.mAffName);
            }
        }
        return validAffNames;
    }

    @Override
    public void requestAds(Context context) {
        if (config == null) {
            return;
        }
        if (reloadRunner == null) {
            ensureReloadRunner();
        }

        if (!reloadRunner.isRunnig()) {
            BaseHelper.removeOnWorkThread(reloadRunner);
            BaseHelper.runOnWorkThread(reloadRunner);
        }
    }

    @Override
    public void preloadAds(Context context) {
        if (config == null) {
            return;
        }

        LogHelper.i("ParallelRequestStrategy preload is called: " + config.getName());
        if (reloadRunner == null) {
            ensureReloadRunner();
        } else {
            if (reloadRunner.isRunnig()) {
                return;
            }
        }
        BaseHelper.runOnWorkThread(reloadRunner);
    }

    /**
     * Ordered entries for one slot plus the entries currently loading; setConfig gives each queue
     * one entry, so nextInfo(null) is that entry and nextInfo of it is null.
     */
    class AffInfoQueue {
        final ArrayList<MsAffInfo> infos;
        final ArrayList<MsAffInfo> pendingInfos;

        private AffInfoQueue() {
            infos = new ArrayList<>(1);
            pendingInfos = new ArrayList<>(1);
        }

        /**
         * Matches by equals first, then by primary key, so a different object with the same key
         * still counts as found.
         */
        private MsAffInfo findInList(ArrayList<MsAffInfo> list, MsAffInfo other) {
            int index = list.indexOf(other);
            if (index < 0) {
                for (MsAffInfo info : list) {
                    if (info.getPrimaryKey().equals(other.getPrimaryKey())) {
                        return info;
                    }
                }
                return null;
            }
            return list.get(index);
        }

        /**
         * A null current gives the head; otherwise the entry after current, or null when current
         * is last or absent. E.g. with infos [A,B]: null gives A, A gives B, B gives null.
         */
        MsAffInfo nextInfo(MsAffInfo current) {
            MsAffInfo next = null;
            if (infos.size() > 0) {
                if (current == null) {
                    next = infos.get(0);
                } else {
                    current = findInList(infos, current);
                    int index = infos.indexOf(current);
                    if (index >= 0) {
                        index++;
                        if (index < infos.size()) {
                            next = infos.get(index);
                        }
                    }
                }
            }
            return next;
        }

        /**
         * Synchronized on the queue since pending entries are added from the load pool and removed
         * from the work thread.
         */
        synchronized void removePending(MsAffInfo current) {
            if (current == null || pendingInfos.isEmpty()) {
                return;
            }
            pendingInfos.remove(current);
        }

        /**
         * An entry already pending, by equals or by key, is not added twice.
         */
        synchronized void addPending(MsAffInfo current) {
            if (current == null) {
                return;
            }
            if (null == findInList(pendingInfos, current)) {
                pendingInfos.add(current);
            }
        }

        void addInfo(MsAffInfo current) {
            infos.add(current);
        }
    }
}
