package com.ms.sdk.managerad.policy;

import com.peldetro.common.tool.LogHelper;

/**
 * Show-side policy of the ad wrappers: whether show results are tracked, the retry budget of a
 * banner load, and a count the wrappers keep (whether the revenue connector is initialized).
 */
public class RetryPolicy {
    private static final RetryPolicy INSTANCE = new RetryPolicy();
    private static final int MAX_RETRY_COUNT = 3;
    private static final long FIRST_RETRY_DELAY = 10 * 1000L;

    private volatile int count;

    public static RetryPolicy getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return true;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxRetryCount() {
        return MAX_RETRY_COUNT;
    }

    /** Doubles with each retry: 10 s, 20 s, 40 s. */
    public long getRetryDelay(int retryIndex) {
        return FIRST_RETRY_DELAY << retryIndex;
    }

    /** Notes a view call made off the main thread. */
    public static void reportNotUiThread() {
        LogHelper.cpLogE("banner view used off the main thread: " + Thread.currentThread().getName());
    }
}
