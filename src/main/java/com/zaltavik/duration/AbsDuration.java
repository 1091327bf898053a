package com.zaltavik.duration;

import android.os.SystemClock;

import com.zaltavik.sdk.ALYAnalysis;

import java.util.HashMap;

/**
 * Base of the automatic duration timers: measures the time since the app came to the foreground
 * or since the last report, and logs it as the T02 event with the parameters DurationReport holds.
 */
public abstract class AbsDuration {
    /** elapsedRealtime of the resume or of the last report. */
    protected long resumeTime;

    public abstract void onResume();

    public abstract void onPause();

    public abstract void cancelSchedule();

    /** Reports every s seconds. */
    public abstract void startSchedule(int s);

    /** Whole seconds since resumeTime. */
    public long getIntervalTime() {
        return (SystemClock.elapsedRealtime() - resumeTime) / 1000;
    }

    /**
     * Logs T02 with the seconds since resumeTime (T) and whether this is a periodic report (H "1")
     * or the one at pause (H "0"), then counts from now.
     */
    public void LogTA02(boolean periodic) {
        HashMap<String, String> fields = DurationReport.getParams();
        fields.put("T", String.valueOf(getIntervalTime()));
        fields.put("H", periodic ? "1" : "0");
        resumeTime = SystemClock.elapsedRealtime();
        ALYAnalysis.log("T02", fields);
    }
}
