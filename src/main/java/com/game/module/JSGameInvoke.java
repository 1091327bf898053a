/*
 * Carries native events such as network changes, login results and deep-link data into the game's
 * script side, where each one is evaluated as invokedByNative with a JSON command on the Cocos
 * game thread. doInvokeMessageToLua wraps an event into a command and then picks a path. With the
 * event switch on, the command goes into a shared queue that a single background pump drains in
 * small, paced batches. With the switch off, the command is sent directly, or parked in the queue
 * until setResumed flushes it. Nothing is delivered until setInvokeFunction has marked the
 * callback valid, and the app must be both resumed and have a live surface.
 */
package com.game.module;

import android.content.Context;
import android.util.Log;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.game.GameSupportLib;
import com.game.core.lib.network.monitor.GameNetWorkCallback;
import com.game.core.lib.network.monitor.GameNetWorkMonitor;
import com.game.core.lib.run.RunWrapper;
import com.game.core.lib.utils.BaseDataHelper;
import com.game.core.lib.utils.BaseSharePrefer;
import com.game.core.lib.utils.BaseThreadHelper;
import com.game.core.lib.utils.DeviceInfoUtils;
import com.game.core.lib.utils.LibLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class JSGameInvoke {

    private final static String TAG = "JSGameInvoke";

    /**
     * These names are the "func" values that the script side receives inside each command.
     */
    protected final static String EVENT_NET_WORK_CHANGE = "net_work_change";
    protected final static String EVENT_LOGIN_CALL = "login_call";
    protected final static String EVENT_KEY_BACK_CALL = "key_back_call";
    protected final static String EVENT_FCM_MSG = "fcm_msg";
    protected final static String EVENT_FCM_TOKEN = "fcm_token";
    protected final static String EVENT_DEEPLINK_QUERY = "deeplink_query";

    ////////////////////////////////////////////////////////////////////
    ///////////////////////////静态字段/////////////////////////////////
    ////////////////////////////////////////////////////////////////////

    private static int luaFuncId = 0;                 // Lua 回调函数id
    /**
     * This flag is set only by setInvokeFunction. Until then the pump will not start, and both
     * send paths evaluate nothing.
     */
    private static boolean luaFuncValid = false;            // Lua 回调函数是否有效
    /**
     * Every send path checks this together with surfaceCreated. Events are evaluated only while
     * both are true.
     */
    private static boolean resumed = true;                    // 事件发送的前提条件
    private static boolean firstResume = true;
    /**
     * This marks that the queue holds events which the direct path (switch off) still has to
     * flush. sendLuaEventSoon and setLuaEventEnable(false) recompute it from the queue.
     */
    private static boolean hasPendingEvents = false;                    // 事件发送暂存

    /**
     * When true, events go through the queue and the pump. When false, doInvokeMessageToLua sends
     * directly or parks the event.
     */
    private static boolean luaEventEnabled = true;                 // 消息发送到lua总开关
    private static boolean surfaceCreated  = true;

    /**
     * This is an unbounded queue shared by the pump and the direct path, so put never blocks. It
     * is created lazily by setLuaEventEnable(true) or by the first parked event.
     */
    private static LinkedBlockingQueue<String> eventQueue;
    /**
     * This counts batches posted to the game thread but not yet run. The pump stops posting at 4.
     * The game thread decrements it, and resets it to 0 when a batch drains the queue.
     */
    private static volatile int eventBacklog = 0;
    /**
     * This is true while a pump task is running. It stops doInvokeMessageToLua from submitting a
     * second pump.
     */
    private static boolean dispatching;
    /**
     * This stays false until the game thread has run a batch or a direct send. Until then the pump
     * starts each round with a 100 ms step instead of 0.
     */
    private static volatile boolean eventConsumed = false;
    /**
     * This is a one-thread pool, so pump tasks run strictly one after another.
     */
    private static ExecutorService luaExecutor;

    /**
     * The callback turns a connectivity change into a net_work_change event with body
     * {"status":connected,"wifi":wifi}. It builds and sends the event on the work thread rather
     * than on the monitor's calling thread.
     */
    private static GameNetWorkCallback netWorkCallback = new GameNetWorkCallback() {
        @Override
        public void onNetWorkChanged(final boolean connected, final boolean wifi) {
            Log.i(TAG, ", onNetWorkChanged");

            BaseThreadHelper.runOnWorkThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("status", connected);
                        data.put("wifi", wifi);
                        doInvokeMessageToLua(EVENT_NET_WORK_CHANGE, data.toString());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    };

    private static boolean debugLogEnabled = false;



    static void ensureDirectories() {
        createDirectories();
    }

    /**
     * 模块初始化
     */
    public static void doInit(Context context) {
        // Preferences, handlers and the network monitor binding are each set up only if not
        // already done, so repeated calls do not create them twice.
        if (!BaseSharePrefer.isCreated()) {
            BaseSharePrefer.createSharePrefers(context);
        }
        BaseThreadHelper.initMainHandler();
        BaseThreadHelper.initWorkHandler();

        if (! GameNetWorkMonitor.getInstance().isBinded()) {
            GameNetWorkMonitor.getInstance().bindIntoConnectivity(context);
        }

        // The rest runs on the worker pool in this order: create directories, queue the
        // advertising-id lookup, initialise the base config, and only then register for network
        // changes. Network events therefore arrive after the config is in place.
        BaseThreadHelper.runInWorkThreadPool(new RunWrapper(new Runnable() {
            @Override
            public void run() {
                ensureDirectories();
                BaseThreadHelper.runInWorkThreadPool(new RunWrapper(new Runnable() {
                    @Override
                    public void run() {
                        DeviceInfoUtils.getGaidAsyn(CocosActivity.getContext());
                    }
                }));
                BaseDataHelper.initBaseConfig(CocosActivity.getContext(), GameSupportLib.getProductId(), "a");
                GameNetWorkMonitor.getInstance().addNetworkCallback(netWorkCallback);
            }
        }));
    }

    /**
     * lua 消息调用
     */
    public static void doInvokeMessageToLua(String func, String msg) {
        Log.i(TAG, "doInvokeMessageToLua | func = " + func + " ,msg = " + msg);
        try {
            JSONObject data = new JSONObject();
            data.put("func", func);
            data.put("msg", msg);

            // For example, func "login_call" with msg {"status":true} gives
            // {"func":"login_call","msg":"{\"status\":true}"}. The msg field stays a string inside
            // the command.
            String cmd = data.toString();

            // Before queueing, a pump is started if none is running, creating the executor first
            // if needed. startEventPump still does nothing while the callback is invalid.
            if(luaEventEnabled && !dispatching) {
                if(luaExecutor== null) {
                    setLuaEventEnable(true);
                }
                startEventPump();
            }
            // The event is always queued on the switch-on path. A second start attempt covers the
            // case where the first one was skipped or the pump has since finished.
            if(luaEventEnabled && eventQueue != null) {
                enqueueEvent(cmd);
                if(luaFuncValid && resumed && surfaceCreated) {
                    if(!dispatching) {
                        if(luaExecutor != null) {
                            startEventPump();
                        }
                    }
                }
            } else {
                // On the switch-off path (or with no queue yet), the event is sent now in the
                // foreground. Otherwise it is parked, and setResumed(true) flushes it later.
                if(resumed && surfaceCreated) {
                    sendLuaEventSoon(cmd);
                } else {
                    hasPendingEvents = true;
                    if(eventQueue == null) {
                        eventQueue = new LinkedBlockingQueue<>();
                    }
                    enqueueEvent(cmd);
                }
            }
        } catch (Throwable e) {
            LibLog.e(TAG + " doInvokeMessageToLua " + e);
        }
    }

    public static boolean isLuaFuncValid() {
        return luaFuncValid;
    }

    public static void onSurfaceCreate() {
        surfaceCreated = true;
    }

    public static void onSurfaceDestroy() {
        surfaceCreated = false;
    }

    /**
     * This ensures that the app files directory, its res and src subfolders, and the cache
     * directory exist. Any failure is ignored.
     */
    private static void createDirectories() {
        try {
            File filesDir = CocosActivity.getContext().getFilesDir();
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
            File file = new File(filesDir, "res");
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(filesDir, "src");
            if (!file.exists()) {
                file.mkdirs();
            }
            file = CocosActivity.getContext().getCacheDir();
            if (!file.exists()) {
                file.mkdirs();
            }
        }  catch(Exception ex) {
        }
    }


    /**
     * 注册lua回调函数
     */
    public static void setInvokeFunction(int func) {
        LibLog.i(TAG + " setInvokeFunction  func:" +  func);

        // Either branch leaves luaFuncId equal to func and luaFuncValid true. A repeat call with
        // the same id changes nothing.
        if (luaFuncValid && luaFuncId != func) {
            luaFuncId = func;
        } else if (!luaFuncValid) {
            luaFuncId = func;
            luaFuncValid = true;
        }
    }

    /**
     * 设置消息发送到lua的总开关
     */
    public static void setLuaEventEnable(boolean value) {
        LibLog.e(TAG + " setLuaEventEnable "  + value);
        luaEventEnabled = value;
        try {
            // Turning the switch on lazily creates the one-thread executor and the queue, so later
            // pump starts have both.
            if (luaEventEnabled && luaExecutor == null) {
                luaExecutor = Executors.newFixedThreadPool(1);
            }
            if (luaEventEnabled && eventQueue == null) {
                eventQueue = new LinkedBlockingQueue<>();
            }
            // Turning the switch off hands any events still queued over to the direct path, which
            // setResumed flushes.
            if(!luaEventEnabled && eventQueue != null) {
                hasPendingEvents = !eventQueue.isEmpty();
            }
        }  catch (Throwable e) {
            LibLog.e(TAG + " setEnable " + e);
            e.printStackTrace();
        }
    }

    /**
     * 设置Lua侧回调的时机条件
     */
    public static void setResumed(boolean value) {
        resumed = value;
        // On resume with the switch off, a call with a null cmd makes sendLuaEventSoon flush only
        // the parked events.
        if(resumed) {
            firstResume = false;
            // On resume with the switch off, the direct path sends the queued events in order;
            // the pump may have sent them already, so nothing waits on the queue.
            if(hasPendingEvents && !luaEventEnabled && eventQueue != null) {
                try {
                    sendLuaEventSoon(null);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The pump paces batches onto the game thread. Each round drains the queue and then waits for
     * new events. The task ends after 60 s without events in the foreground (90 s otherwise), and
     * a later event starts a new one.
     */
    private static void startEventPump() {
        if(luaExecutor != null && luaFuncValid) {
            dispatching = true;
            luaExecutor.execute(new RunWrapper(new Runnable() {
                public void run() {
                    try {
                        int sleepTime = 0;
                        boolean waitEvent = false;
                        do {
                            // The first rounds use a 100 ms step until the game thread shows it is
                            // running batches. After that the step starts at 0.
                            if(!eventConsumed) {
                                sleepTime = 100;
                            } else {
                                sleepTime = 0;
                            }
                            int loop = 1;
                            while(!eventQueue.isEmpty()) {
                                int maxSleep = 200;
                                if(debugLogEnabled) {
                                    LibLog.i(TAG + " 轮询线程 开始第 " + loop + " 批事件发送，当前积压数：" + eventBacklog + ", step:" + sleepTime);
                                }
                                // In the foreground, each pass posts one batch of up to three
                                // events and raises the step by 12 ms, capped at 200. For example,
                                // the first batch takes 100 to 112 ms, and after three
                                // back-to-back posts from 0 the step reaches 36.
                                if(resumed && surfaceCreated){
                                    if(eventBacklog < 4) {
                                        if(consumeQueuedEvents()) {
                                            synchronized (JSGameInvoke.class) { ++eventBacklog; }
                                            sleepTime += 12;
                                            sleepTime = sleepTime < maxSleep ? sleepTime : maxSleep;
                                        } else {
                                            sleepTime = Math.max(12, sleepTime);
                                        }
                                    }

                                    long start = System.currentTimeMillis();
                                    ++loop;
                                    // With 4 batches outstanding, the pump waits up to 200 ms for
                                    // the game thread. That becomes 500 ms once batches are known
                                    // to run. If nothing has run yet, the count is cleared
                                    // instead.
                                    if(eventBacklog >= 4) {
                                        if(!eventConsumed) {
                                            eventBacklog = 0;
                                        } else {
                                            maxSleep = 500;
                                        }
                                        while(eventBacklog >= 4 && System.currentTimeMillis() - start < maxSleep) {
                                            Thread.yield();
                                        }
                                        if(eventBacklog < 4) {
                                            // Once the game thread catches up, the next step is
                                            // scaled to the remaining backlog. For example, a
                                            // backlog of 3 gives 24 ms and a backlog of 1 gives 0.
                                            sleepTime = Math.max(0, (eventBacklog-1) * 12);
                                        }
                                        continue;
                                    }
                                    // This spins with yield rather than sleeping. The step is
                                    // cleared once every posted batch has run.
                                    while (System.currentTimeMillis() - start < sleepTime) {
                                        Thread.yield();
                                    }
                                    if(eventBacklog == 0) {
                                        sleepTime = 0;
                                    }
                                }
                                if(debugLogEnabled) {
                                    LibLog.i(TAG + " 轮询线程 当前开始空置， 等待事件到达:" + eventBacklog);
                                }
                            }

                            // 阻塞事件等待
                            long start = System.currentTimeMillis();
                            // The idle wait polls every 20 ms in the foreground and every 200 ms
                            // otherwise. A new event in the foreground returns to the drain loop,
                            // and the timeouts end the task.
                            while (!waitEvent) {
                                long lastBlock = System.currentTimeMillis();
                                int blockTime = 200;
                                if(resumed && surfaceCreated) {
                                    blockTime = 20;
                                }
                                while (System.currentTimeMillis() - lastBlock < blockTime) {
                                    Thread.yield();
                                }
                                if(resumed && surfaceCreated) {
                                    if(!eventQueue.isEmpty()) {
                                        break;
                                    } else if(System.currentTimeMillis() - start > 60000) {
                                        waitEvent = true;
                                        break;
                                    }
                                } else if(System.currentTimeMillis() - start > 90000) {
                                    waitEvent = true;
                                    break;
                                }
                            }
                            if(debugLogEnabled) {
                                LibLog.i(TAG + " 轮询线程 结束阻塞，等待时间 " + (System.currentTimeMillis() - start));
                            }
                        } while(!waitEvent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Clearing this in finally means the next doInvokeMessageToLua can start a
                        // fresh pump, even after an exception.
                        dispatching = false;
                    }
                }
            }));
        }
    }

    /**
     * take blocks on an empty queue, so callers check isEmpty first. An interrupt yields null,
     * which the callers skip.
     */
    static private String takeQueuedEvent() {
        try {
            return eventQueue.take();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The queue is unbounded, so put returns at once.
     */
    static private void enqueueEvent(String event) {
        try {
            eventQueue.put(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The batch is posted to the game thread, and the result is always true. The backlog increment
     * in the pump therefore happens on every post.
     */
    private static boolean consumeQueuedEvents() {
        CocosHelper.runOnGameThreadAtForeground(new Runnable() {
            public void run() {
                try {
                    // State is checked again on the game thread, because the app may have paused
                    // between posting and running. A skipped batch leaves the backlog as it was.
                    if (luaFuncValid && resumed && surfaceCreated) {
                        eventConsumed = true;
                        synchronized (JSGameInvoke.class) { eventBacklog--; }
                        if(debugLogEnabled) {
                            LibLog.i(TAG + " queueEvent 开始消耗 lua 事件");
                        }
                        int consume = 0;
                        // 做一点饥饿控制
                        while(!eventQueue.isEmpty() && consume < 3 && resumed && surfaceCreated) {
                            consume++;
                            String cmd = takeQueuedEvent();
                            if (cmd != null) {
                                if(debugLogEnabled) {
                                    LibLog.i(TAG + " queueEvent: " + cmd);
                                }
                                CocosJavascriptJavaBridge.evalString("invokedByNative(" + cmd + ")");
                            }
                        }
                        // Taking fewer than three events means the queue ran dry or the state
                        // changed, so all outstanding batches are treated as done.
                        if(consume < 3) {
                            eventBacklog = 0;
                        }
                        if(debugLogEnabled) {
                            LibLog.i(TAG + " queueEvent 已经消耗 lua 事件数：" + consume + ", 积压数：" + eventBacklog);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        });
        return true;
    }

    /**
     * This runs on the game thread. Parked events are flushed before cmd, so they keep their
     * order. If the callback is not yet valid, the events are only logged, and neither cmd nor the
     * queue is touched.
     */
    private static boolean sendLuaEventSoon(final String cmd) {
        Log.i(TAG, "sendLuaEventSoon | cmd = " + cmd);
        CocosHelper.runOnGameThreadAtForeground(new Runnable() {
            public void run() {
                try {
                    eventConsumed = true;
                    if (luaFuncValid) {
                        if(hasPendingEvents && eventQueue != null) {
                            String event = null;
                            // Queued events go first, and like the current cmd only while in the
                            // foreground with a surface.
                            while(!eventQueue.isEmpty() && resumed && surfaceCreated) {
                                event = eventQueue.take();
                                if (event != null) {
                                    CocosJavascriptJavaBridge.evalString("invokedByNative(" + event + ")");
                                }
                            }
                            // Events left behind because the app lost the foreground keep the flag
                            // set for the next resume.
                            hasPendingEvents = !eventQueue.isEmpty();
                        }
                        // The current cmd is not queued here. If the app is not in the foreground
                        // when this runs, the cmd is not evaluated.
                        if (cmd != null && (resumed && surfaceCreated)) {
                            CocosJavascriptJavaBridge.evalString("invokedByNative(" + cmd + ")");
                        }
                    } else {
                        if(debugLogEnabled) {
                            LibLog.i(TAG + " sendLuaEventSoon 失败 isLuaFuncValid " + luaFuncValid);
                            LibLog.i(TAG + " sendLuaEventSoon 失败 cmd " + cmd);
                        }
                    }
                }  catch (Throwable e) {
                }
            }
        });
        return true;
    }
}
