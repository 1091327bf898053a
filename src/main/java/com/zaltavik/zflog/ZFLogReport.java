package com.zaltavik.zflog;

import android.content.Context;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.Logger;

import java.util.HashMap;

import callback.ReportCallback;

import app.report.LogReporter;

/**
 * 游戏日志调用入口
 */
public class ZFLogReport {

    /**
     * app调用入口，根据日志类型上报日志到服务端
     *
     * @param context    上下文，未使用
     * @param appid      应用在服务端注册的appid
     * @param roleid     角色id，未使用
     * @param type       日志类型
     * @param jsonString json格式的日志内容
     * @return 操作结果
     * @deprecated 此方法已经废弃, 不再需要gameId
     */
    @Deprecated
    public static boolean logReport(Context context, String appid, String roleid, String type, String jsonString) {
        // Only this deprecated overload logs a warning. Context and roleid are ignored, and the
        // server id and extra map go to the reporter as null.
        if (ALYSDKConstant.LOG_ENABLED) {
            Logger.log("Method deprecated, gameId is not necessary any more, use logReportRequest method without gameId");
        }
        // The same reportLog call as the three-argument overload, so migrating keeps the same
        // behavior.
        return LogReporter.getInstance().reportLog(appid, null, type, jsonString, null);
    }

    /**
     * 包含扩展参数的日志上报
     *
     * @param appid      应用的id
     * @param type       日志类型
     * @param jsonString json格式的日志内容
     * @param mapValues  扩展的map参数
     * @return 操作结果
     */
    public static boolean logReportWithExtraMap(String appid, String type, String jsonString, HashMap<String, String> mapValues) {
        return LogReporter.getInstance().reportLog(appid, null, type, jsonString, mapValues);
    }

    /**
     * 多区服专用的app调用入口，根据日志类型上报日志到服务端
     *
     * @param context  上下文，未使用
     * @param appid    应用在服务端注册的appid
     * @param serverid 游戏服id
     * @param type     日志类型
     * @param jsn      json格式的日志内容
     * @return 总是返回true
     * @deprecated 此方法已经废弃
     */
    @Deprecated
    public static boolean logReportWithServer(Context context, String appid, String serverid, String type, String jsn) {
        // The result of reportLog is dropped, so this overload returns true even when reporting
        // fails.
        LogReporter.getInstance().reportLog(appid, serverid, type, jsn, null);
        return true;
    }

    /**
     * 多区服专用的app调用入口，根据日志类型上报日志到服务端
     * 可以附带自定义参数
     *
     * @param appid      应用在服务端注册的appid
     * @param serverid   游戏服id
     * @param type       上报类型
     * @param jsonString 上报类型对应的具体上报日志
     * @param mapValues  自定义参数
     * @return 操作结果
     */
    public static boolean logReportWithServerAndExtraMap(String appid, String serverid, String type, String jsonString, HashMap<String, String> mapValues) {
        return LogReporter.getInstance().reportLog(appid, serverid, type, jsonString, mapValues);
    }

    /**
     * 注册外层监听器
     *
     * @param listener 外层监听器
     */
    public static void setOuterListener(ReportCallback listener) {
        // Installed in the reporter at once, so every entry point reports to it; null clears it.
        outerListener = listener;
        LogReporter.getInstance().setCallback(listener);
    }

    /**
     * app调用入口，根据日志类型上报日志到服务端
     *
     * @param appid      应用在服务端注册的appid
     * @param type       日志类型
     * @param jsonString json格式的日志内容
     * @return 操作结果
     */
    public static boolean logReport(String appid, String type, String jsonString) {
        // The stored listener is pushed into the reporter singleton before each report. A null
        // listener leaves any callback already set there in place.
        if (outerListener != null) {
            LogReporter.getInstance().setCallback(outerListener);
        }
        return LogReporter.getInstance().reportLog(appid, null, type, jsonString, null);
    }

    /**
     * 多区服专用的app调用入口，根据日志类型上报日志到服务端
     *
     * @param appid    应用在服务端注册的appid
     * @param serverid 游戏服id
     * @param type     日志类型
     * @param jsn      json格式的日志内容
     */
    public static boolean logReportWithServer(String appid, String serverid, String type, String jsn) {
        return LogReporter.getInstance().reportLog(appid, serverid, type, jsn, null);
    }

    /**
     * app调用入口，根据日志类型上报日志到服务端
     *
     * @param context    上下文，未使用
     * @param appid      应用在服务端注册的appid
     * @param type       日志类型
     * @param jsonString json格式的日志内容
     * @return 操作结果
     * @deprecated 此方法已经废弃
     */
    @Deprecated
    public static boolean logReport(Context context, String appid, String type, String jsonString) {
        return LogReporter.getInstance().reportLog(appid, null, type, jsonString, null);
    }

    /**
     * 外层监听器
     */
    private static ReportCallback outerListener;

    /**
     * 获取外层监听器
     */
    public static ReportCallback getOuterListener() {
        return outerListener;
    }

    /**
     * 注册listener
     *
     * @param listener 上报监听器
     */
    protected static void registerListener(ZFReportListener listener) {
        // This goes straight to the reporter singleton and is separate from the outer listener
        // above.
        LogReporter.getInstance().setReportListener(listener);
    }
}
