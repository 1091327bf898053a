/*
 * Wraps a Runnable so callers can poll whether it is idle, running or done, with an optional delay
 * before it runs. run() marks itself running, busy-waits until delayTime milliseconds have passed,
 * runs the wrapped task, and passes any Throwable to the EndListener. It always ends in the done
 * state. The chained setters configure one instance before it is handed to an executor.
 */
package com.game.core.lib.run;

/**
 * 封装的runnable，继承该runnable就能获取是否运行完毕的状态
 */
public class RunWrapper implements Runnable {

    public interface EndListener {
        void end(Throwable e);
    }

    public EndListener listener;

    public long delayTime = 0;

    /**
     * Starts idle (-1); resetStatus puts it back here so the same wrapper can be submitted again.
     */
    public byte status = STATUS_IDEL;
    public Runnable runnable;

    private static final byte STATUS_DONE = 0;
    private static final byte STATUS_IDEL = -1;
    private static final byte STATUS_RUN = 1;

    public RunWrapper(Runnable exeRun) {
        this.runnable = exeRun;
    }

    public RunWrapper() {
    }

    public boolean isDone() {
        return status == STATUS_DONE;
    }

    public boolean isIDEL() {
        return status == STATUS_IDEL;
    }

    public boolean isRunnig() {
        return status == STATUS_RUN;
    }

    public void resetStatus(){
        status = STATUS_IDEL;
    }

    @Override
    public void run() {
        status = STATUS_RUN;
        try {
            if (delayTime > 0) {
                long start = System.currentTimeMillis();
                // Spins with Thread.yield instead of sleeping, so the executing thread stays busy
                // for the whole delay, e.g. about 1000 ms for a delay of 1000.
                while (System.currentTimeMillis() - start < delayTime) {
                    Thread.yield();
                }
            }
            runnable.run();
        } catch (Throwable e) {
            e.printStackTrace();
            // The listener is reached only when the task throws, including a null runnable; a
            // normal finish does not call it.
            if (listener != null) {
                try {
                    listener.end(e);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            // Set on success and failure alike, so isDone says nothing about whether the task
            // threw.
            status = STATUS_DONE;
        }
    }

    public RunWrapper setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public RunWrapper setEndListener(EndListener listener) {
        this.listener = listener;
        return this;
    }

    public RunWrapper setExeRun(Runnable runnable) {
        this.runnable = runnable;
        return this;
    }
}
