package com.peldetro.common;

import com.peldetro.common.tool.LogHelper;

/**
 * A named task of the base library. It runs a given Runnable with the game library's status
 * tracking, or a subclass overrides run() and calls showLog() first.
 */
public class RunWrapper extends com.game.core.lib.run.RunWrapper {
    private final String name;

    public RunWrapper(String name) {
        this.name = name;
    }

    public RunWrapper(String name, Runnable runnable) {
        super(runnable);
        this.name = name;
    }

    /** Logs the task's name as it starts. */
    protected void showLog() {
        LogHelper.i("run " + name + " on " + Thread.currentThread().getName());
    }
}
