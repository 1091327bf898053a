package com.ms.sdk.managerad.retry;

/**
 * How often and how soon a failed ad load is tried again.
 */
public class RetryPolicy {
    private static final RetryPolicy INSTANCE = new RetryPolicy();
    private static final long FIRST_RELOAD_DELAY = 2 * 1000L;

    public static RetryPolicy getInstance() {
        return INSTANCE;
    }

    public int maxReloadCount() {
        return 3;
    }

    /** Doubles with each reload: 2 s, 4 s, 8 s. */
    public long getReloadDelay(int retryIndex) {
        return FIRST_RELOAD_DELAY << retryIndex;
    }
}
