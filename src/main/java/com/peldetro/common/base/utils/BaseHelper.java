package com.peldetro.common.base.utils;

import com.game.core.lib.utils.BaseThreadHelper;

/**
 * The base library's thread helpers, which are the game library's (main, work and pool threads),
 * plus a class probe.
 */
public class BaseHelper extends BaseThreadHelper {

    /** Ad loads run on the work pool. */
    public static void runInLoadThreadPool(Runnable runnable) {
        runInWorkThreadPool(runnable);
    }

    /** True when the class is on the class path. */
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
