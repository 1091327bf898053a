package com.peldetro.common.base.utils;

import com.game.core.lib.utils.BaseThreadHelper;

/**
 * The base library's thread helpers, which are the game library's (main, work and pool threads),
 * plus class lookups.
 */
public class BaseHelper extends BaseThreadHelper {

    /** Ad loads run on the work pool. */
    public static void runInLoadThreadPool(Runnable runnable) {
        runInWorkThreadPool(runnable);
    }

    /** A new instance of the named class by its no-argument constructor; null when it can't be made. */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            return null;
        }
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
