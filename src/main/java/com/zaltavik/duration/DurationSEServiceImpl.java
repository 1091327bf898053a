/*
 * Runs periodic duration reporting on a single-thread scheduled executor. onResume stamps
 * resumeTime with SystemClock.elapsedRealtime() and schedules LogTA02(true) every 300 seconds,
 * starting after 5 seconds. onPause calls LogTA02(false) when getIntervalTime() is above 1, then
 * shuts the executor down. startSchedule and cancelSchedule share the executor field, so each
 * resume needs a matching pause before the next one.
 */
package com.zaltavik.duration;

import android.os.SystemClock;

import com.zaltavik.analysis.utils.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *     desc   : 通用统计
 * </pre>
 */
public class DurationSEServiceImpl extends AbsDuration {
    /**
     * Null between a cancel and the next start; startSchedule creates it lazily and reuses it if
     * it already exists.
     */
    private ScheduledExecutorService sSeService;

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
            if (sSeService != null) {
                // A shut-down executor cannot be restarted, so the field is nulled and the next
                // startSchedule builds a new one.
                sSeService.shutdownNow();
                sSeService = null;
            }else {
                Logger.log("inner error : sSeService  inconrrect,is null");
            }
        }catch (Throwable e){
            Logger.log("inner error :cancelSchedule has error: "+e.getMessage());
        }
    }

    @Override
    public void startSchedule(int s){
        // 创建单线程
        if (sSeService == null){
            sSeService = Executors.newSingleThreadScheduledExecutor();
        }

        final Runnable reportTask = new Runnable(){
            @Override
            public void run() {
                LogTA02(true);
            }
        };

        // 延迟 5 秒后每隔 s 秒执行一次重复 reportTask 任务
        sSeService.scheduleAtFixedRate(reportTask, 5, s, TimeUnit.SECONDS);

    }
}
