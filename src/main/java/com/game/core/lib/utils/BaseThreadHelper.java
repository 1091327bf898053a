/*
 * Offers three places to run work: a thread pool, the main thread through a Handler, and two
 * HandlerThreads named for general work and sound. Call initMainHandler and initWorkHandler first.
 * The main-thread methods, removeOnWorkThread and the delayed runOnWorkThread return without
 * notice while their handler is null. runOnSoundThread and runOnWorkThread(Runnable) use their
 * handler directly, so they must run only after initWorkHandler. Delayed pool tasks are wrapped in
 * RunWrapper.
 */
package com.game.core.lib.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.game.core.lib.run.RunWrapper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程相关
 */
public class BaseThreadHelper {
    public static Handler workHandler = null;
    public static Handler mainHandler = null;
    public static Handler soundHandler = null;

    /**
     * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor does not grow past its 6 core
     * threads; further tasks wait in the queue.
     */
    public static final ThreadPoolExecutor workPool = new ThreadPoolExecutor(6, 20, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public static void runInWorkThreadPool(Runnable runnable){
        workPool.execute(runnable);
    }

    /**
     * A given RunWrapper has its delay overwritten; any other Runnable is wrapped. The delay is a
     * busy-wait that holds a pool thread for its length.
     */
    public static void runInWorkThreadPool(Runnable runnable, long delayTime){
        if(runnable instanceof RunWrapper){
            ((RunWrapper) runnable).setDelayTime(delayTime);
            workPool.execute(runnable);
        }else {
            workPool.execute(new RunWrapper().setDelayTime(delayTime).setExeRun(runnable));
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        if(mainHandler == null){
            return;
        }
        // On the main thread the task runs at once, ahead of anything already posted, instead of
        // being queued.
        if (isUIThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable, long delayTime) {
        if(mainHandler == null){
            return;
        }
        // Always posted, even when called from the main thread.
        mainHandler.postDelayed(runnable, delayTime);
    }

    public static void runOnSoundThread(Runnable runnable) {
        soundHandler.post(runnable);
    }

    public static void initMainHandler() {
        if(mainHandler == null){
            Looper mainLooper = Looper.getMainLooper();
            mainHandler = new Handler(mainLooper);
        }
    }

    public static void runOnWorkThread(Runnable runnable) {
        workHandler.post(runnable);
    }

    public static void runOnWorkThread(Runnable runnable, long delayTime) {
        if (workHandler == null) {
            return;
        }
        workHandler.postDelayed(runnable, delayTime);
    }

    public static void initWorkHandler() {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("game_suport_lib");
            thread.start();

            // getLooper blocks until the started HandlerThread has prepared its looper.
            workHandler = new Handler(thread.getLooper());
        }
        if(soundHandler == null){
            HandlerThread thread = new HandlerThread("game_sound_control");
            thread.start();

            soundHandler = new Handler(thread.getLooper());
        }
    }

    public static boolean isInitedWorkHandler() {
        return workHandler != null;
    }

    /**
     * Compares the current thread with the main Looper's thread.
     */
    public static boolean isUIThread() {
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        Thread currentThread = Thread.currentThread();
        if (mainThread == currentThread) {
            return true;
        }

        return false;
    }

    public static void removeOnMainThread(Runnable runnable) {
        if(mainHandler == null || runnable == null){
            return;
        }
        mainHandler.removeCallbacks(runnable);
    }

    public static void removeOnSoundThread(Runnable runnable){
        if(runnable != null){
            try {
                soundHandler.removeCallbacks(runnable);
            } catch (Exception e) {
            }
            // Clears every pending callback and message on the sound handler, so any non-null
            // argument cancels all queued sound work.
            soundHandler.removeCallbacksAndMessages(null);
        }
    }

    public static void removeOnWorkThread(Runnable runnable){
        if(workHandler == null || runnable == null){
            return;
        }
        workHandler.removeCallbacks(runnable);
    }
}
