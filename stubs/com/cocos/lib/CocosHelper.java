/*
 * Stand-in for the Cocos engine's CocosHelper (the engine is not rebuilt): the game thread is a
 * single named thread that runs posted tasks in order.
 */
package com.cocos.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CocosHelper {
    private static final ExecutorService sGameThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GameThread");
        thread.setDaemon(true);
        return thread;
    });

    public static void runOnGameThreadAtForeground(Runnable runnable) {
        sGameThread.execute(runnable);
    }
}
