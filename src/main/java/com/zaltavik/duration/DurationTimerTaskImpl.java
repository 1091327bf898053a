/*
 * Runs periodic duration reporting on one java.util.Timer owned by a lazily built singleton.
 * onResume stamps resumeTime and schedules a fresh MyTimerTask that calls LogTA02(true) every 300
 * seconds after a 5-second delay. onPause calls LogTA02(false) when getIntervalTime() is above 1,
 * then cancels the task. The Timer and its thread live as long as the singleton; only tasks are
 * cancelled and purged.
 */
package com.zaltavik.duration;

import android.os.SystemClock;

import com.zaltavik.analysis.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <pre>
 *     desc   : 通用统计
 * </pre>
 */
public class DurationTimerTaskImpl extends AbsDuration {

    private Timer timer = new Timer();
    TimerTask curTimeTask;

    /**
     * The instance is created when getInstance first touches Holder, and class initialisation
     * guarantees that happens only once.
     */
    private static class Holder{
        private static final  DurationTimerTaskImpl sInstance = new DurationTimerTaskImpl();
    }

    public static DurationTimerTaskImpl getInstance(){
        return Holder.sInstance;
    }

    private DurationTimerTaskImpl(){}



    @Override
    public void onResume(){
        resumeTime = SystemClock.elapsedRealtime();

        int intervalTime = 300;
        startSchedule(intervalTime);
    }

    @Override
    public void onPause(){
        if (getIntervalTime() > 1){
            LogTA02(false);
        }
        cancelSchedule();
    }

    @Override
    public void cancelSchedule(){

        try {
            if (curTimeTask != null) curTimeTask.cancel();
        }catch (Throwable e){
            try {
                e.printStackTrace();
                Logger.log("inner error :cancelSchedule has error: " + e.getMessage());
            }finally {
                if (curTimeTask != null) {
                    curTimeTask = null;
                    timer.purge();
                }
            }
        }finally {
            // Runs whether or not cancel threw, so the task reference is always cleared and
            // cancelled tasks are purged from the Timer queue.
            if (curTimeTask != null) {
                curTimeTask = null;
                timer.purge();
            }
        }
    }

    @Override
    public void startSchedule(int s){
        // A cancelled TimerTask cannot be scheduled again, so each start cancels the old task,
        // purges it and schedules a new one; the 300 from onResume becomes a 300000 ms period
        // after a 5000 ms delay.
        if (curTimeTask != null) curTimeTask.cancel();
        timer.purge();
        curTimeTask = new MyTimerTask();
        timer.scheduleAtFixedRate(curTimeTask,5 * 1000, s * 1000);
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            LogTA02(true);
        }
    }
}
