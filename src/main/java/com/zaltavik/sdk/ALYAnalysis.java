/*
 * Static facade for the analytics SDK: most methods forward straight to AnalysisSdk, and most
 * Context overloads drop the context and call the context-free form. initWithZone hands
 * AnalysisSdk a callback that sends the install referrer once and reports the init outcome to a
 * listener kept in a static field, which is then cleared. Automatic duration tracking registers an
 * ALYAppLifecyleListener once, and its business parameters are accepted only after that. The
 * AB-test lookups refuse to run until AnalysisController has a context.
 */
package com.zaltavik.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import abtest.AbTestListener;
import app.base.BaseSdkContext;
import app.context.AnalysisController;
import app.referrer.ReferrerManager;

import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.sdk.api.AnalysisSdk;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.SdkInitListener;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.ReferrerUtils;
import com.zaltavik.duration.DurationReport;
import com.statistics.channel.InstallReferrer;

import data.DataListener;
import prefs.GaidProvider;

import java.util.List;
import java.util.Map;

/**
 * 统计反馈上报接口，与客户端API交互的中转类
 *
 */
public class ALYAnalysis {

    /**
     * Pending init listener, set only by the listener-taking initWithZone and consumed by
     * doSomethingAfterInit, which calls it once and nulls it.
     */
    private static TasdkinitializdListener mInitListener;
    /**
     * Set by openAlyAutoDuration and never reset, so lifecycle callbacks are registered at most
     * once, and setAlyAutoDurationParam checks it.
     */
    private static boolean hasOpenAutoDuration;

    /**
     * The Context is ignored; only the event id is forwarded.
     */
    public static void count(Context tContext, String strEventId) {
        count(strEventId);
    }

    /**
     * 计数事件。
     *
     * @param countEvent 计数事件
     */
    public static void count(String countEvent) {

        AnalysisSdk.count(countEvent);
    }

    /**
     * 记录数据给服务器。
     *
     * @param tContext
     *            Application Context
     * @param event
     *            事件名称
     * @deprecated Use {@link #log(String)} instead.
     */
    @Deprecated
    public static void log(Context tContext, String event) {

        // The Context is dropped and the context-free log is used.
        log(event);
    }

    /**
     * @param event
     * @param value
     * @deprecated Use {@link #log(String, String)} instead.
     */
    @Deprecated
    public static void log(Context tContext, String event, String value) {

        log(event, value);
    }

    /**
     * 上报事件。
     *
     * @param event
     *            事件名称
     */
    public static void log(String event) {

        AnalysisSdk.logEvent(event);
    }

    /**
     * 上报事件。
     *
     * @param event 事件，如"mainWindow.enter"
     * @param value 附加事件参数，可为任意字符串。
     */
    public static void log(String event, String value) {

        AnalysisSdk.logEventWithValue(event, value);
    }



    /**
     * @param event
     * @param dicParams
     * @deprecated Use {@link #log(String, Map)} instead.
     */
    @Deprecated
    public static void log(Context tContext, String event, Map<String, String> dicParams) {

        log(event, dicParams);
    }



    /**
     * @param event
     * @param listParams
     * @deprecated Use {@link #log(String, List)} instead.
     */
    @Deprecated
    public static void log(Context tContext, String event, List<Map<String, String>> listParams) {
        log(event, listParams);
    }


    /**
     * 上报带字典参数的事件
     *
     * @param event     事件名称
     * @param dicParams 事件参数，字典形式
     */
    public static void log(String event, final Map<String, String> dicParams) {

        AnalysisSdk.logEventMap(event, dicParams);
    }

    /**
     * 上报带列表参数的事件
     *
     * @param event   An event.
     * @param dicList A list with content to be posted.
     */
    public static void log(String event, final List<Map<String, String>> dicList) {

        AnalysisSdk.logEventList(event, dicList);
    }



    /**
     * @deprecated Use {@link #setExtra(Map)} instead.
     */
    @Deprecated
    public static void setExtra(Context tContext,
                                Map<String, String> extra) {

        // Calls AnalysisSdk directly, with the same effect as setExtra(Map); the Context is
        // unused.
        AnalysisSdk.setExtra(extra);
    }

    /**
     * 设置外部ID客户自定义数据
     * @param strKey
     */
    public static void setCustomerId(String strKey) {
        AnalysisSdk.setCustomerId(strKey);
    }

    /**
     * 获取外部ID数据
     */
    public static String getCustomerId() {
        return AnalysisSdk.getCustomerId();
    }


    /**
     * 设置 afid
     *
     * @param strKey
     */
    public static void setAFId(String strKey) {
        AnalysisSdk.setAFId(strKey);
    }


    /**
     * 设置 firebase 的 id
     * @param strKey
     */
    public static void setFirebaseId(String strKey) {
        AnalysisSdk.setFirebaseId(strKey);
    }


    /**
     * 设置 extra 数据
     * @param extra 字典参数
     */
    public static void setExtra(final Map<String, String> extra) {
        AnalysisSdk.setExtra(extra);
    }

    /**
     * 获取 extra 数据
     */
    public static Map<String, String> getExtraMap(){
        return AnalysisSdk.getExtraMap();
    }

    /**
     * 清空所有的extra 数据
     */
    public static void clearExtra(){
        AnalysisSdk.clearExtra();
    }

    /**
     * @deprecated Use {@link #getUserId()} instead.
     */
    @Deprecated
    public static String getUserId(Context tContext) {
        // The Context is unused; same result as getUserId().
        return getUserId();
    }


    public static String getUserId() {

        return AnalysisSdk.getUserId();
    }

    /**
     * Unlike getProductId(Context), this overload passes the context on to AnalysisSdk.
     */
    public static String getOpenId(Context context) {
        return AnalysisSdk.getOpenId(context);
    }

    /**
     * Get OpenId.
     */
    @Deprecated
    public static String getOpenId() {

        return AnalysisSdk.getOpenId();
    }


    /**
     * @return 当前的aid
     */
    public static String getAid(Context context) {
        return AnalysisSdk.getAid(context);
    }

    public static String getDid(Context context){
        return AnalysisSdk.getDid(context);
    }

    /**
     * The Context is ignored and the context-free lookup is used.
     */
    public static String getProductId(Context context) {
        return getProductId();
    }

    /**
     * @return 产品Id
     */
    public static String getProductId(){
        return AnalysisSdk.getProductId();
    }


    /**
     * 注册获取用户ID的监听器。
     *
     * @param listener
     */
    public static void registGetUserIdListener(GetUerIdListener listener) {

        AnalysisSdk.registGetUserIdListener(listener);
    }

    /**
     * 反注册获取用户ID的监听器。
     *
     * @param listener
     */
    public static void unregistGetUserIdListener(GetUerIdListener listener) {

        AnalysisSdk.unregistGetUserIdListener(listener);
    }

    /**
     * 无操作。
     */
    public static void unRegistInitListener() {

    }


    /**
     * 请求转化数据
     * @param attrib
     * @param resultListener
     */
    public static void getConversionData(Map<String, Object> attrib, AFConversionDataResultListener resultListener){

        AnalysisSdk.getConversionData(attrib,resultListener);
    }

    /**
     * 请求转化数据
     * @param attrib
     * @param resultListener
     */
    public static void getConversionData(String attrib, AFConversionDataResultListener resultListener){

        // Same request with the attributes given as one string instead of a map.
        AnalysisSdk.getConversionData(attrib,resultListener);
    }

    /**
     * 获取付费用户层级值
     * @param listener
     */
    public static void getPayUserLayerData(PayUserLayerDataListener listener){
        AnalysisSdk.getPayUserLayerData(listener);

    }

    /**
     * 获取用户广告分层值
     * @param listener
     */
    public static void getUserAdLayerData(UserAdLayerDataListener listener){
        AnalysisSdk.getUserAdLayerData(listener);
    }


    /**
     * 根据playerId获取数据。
     * @param playerId
     * @param listener
     */
    public static void getDLData(String playerId, DataListener listener){

        // No initialisation check here, unlike getUserABTestData; the listener is registered under
        // playerId exactly as given.
        AnalysisSdk.registerKeyedDataCallback(playerId, listener);
    }

    /**
     * 根据参数获取数据。
     * @param params
     * @param listener
     */
    public static void getDLData(Map<String, Object> params, DataListener listener){

        AnalysisSdk.fetchData(params, listener);
    }

    /**
     * 获取abtest数据。
     * 该方法需要在 ALYAnalysis.init(...) 后调用
     * @param listener
     */
    public static void getUserABTestData(AbTestListener listener){

        // A null context in AnalysisController counts as not initialised: the call logs and
        // returns without registering, so the listener is never called back.
        if (AnalysisController.getInstance().getContext() == null) {
            Logger.log("TASDK is not initialized");
            return;
        }
        AnalysisSdk.registerListener(listener);
    }

    /**
     * 根据playerId获取abtest数据。
     * 该方法需要在 ALYAnalysis.init(...) 后调用，playerId 不能为空
     * @param playerId
     * @param listener
     */
    public static void getUserABTestData(String playerId, AbTestListener listener){
        // TextUtils.isEmpty rejects both null and "", so an empty playerId is refused just like a
        // missing init.
        if (AnalysisController.getInstance().getContext() == null || TextUtils.isEmpty(playerId)) {
            Logger.log("getUserABTestData fail : TASDK is not initialized or playerId is empty");
            return;
        }
        AnalysisSdk.registerKeyedCallback(playerId, listener);
    }


    /**
     * 初始化接入服务
     * @param context
     * @param appKey
     * @param promotionChannel
     */
    public static void init(Context context, String appKey,
                            String promotionChannel) {
        // Zone 0 and no listener, so a listener still stored from an earlier call stays pending
        // and receives this init's result.
        initWithZone(context, appKey,
                promotionChannel, 0);
    }

    /**
     * 初始化接入服务，结果通过 listener 回调
     * @param context
     * @param appKey
     * @param promotionChannel
     * @param tasdkinitializdListener
     */
    public static void init(Context context, String appKey,
                            String promotionChannel, TasdkinitializdListener tasdkinitializdListener) {
        initWithZone(context, appKey,
                promotionChannel, 0, tasdkinitializdListener);
    }


    /**
     * 初始化接入服务（支持回调）
     * @param context
     * @param appKey
     * @param channel
     * @param zoneType
     * @param tasdkinitializdListener
     *
     */
    public static void initWithZone(Context context, String appKey,
                                    String channel, int zoneType,TasdkinitializdListener tasdkinitializdListener) {
        // A null listener does not clear the field, so passing null keeps any listener already
        // pending.
        if (tasdkinitializdListener != null) mInitListener = tasdkinitializdListener;
        initWithZone(context, appKey,
                channel, zoneType);
    }

    /**
     * 初始化接入服务
     */
    public static void initWithZone(Context context, String appKey,
                                    String channel, int zoneType) {

        // The callbacks read mInitListener when they run, not when init is called, so whichever
        // listener is stored at that moment is notified.
        AnalysisSdk.initSdk(context, appKey, channel,
                new SdkInitListener(){
                    @Override
                    public boolean isApkPromotion() {
                        // AnalysisSdk is always told false here.
                        return false;
                    }

                    @Override
                    public void doBackgroundOnInting(String id, String time) {
                        // 尚未上报安装来源时进行上报
                        if (!GaidProvider.getBoolean("SHARE_HANCE_KEY_INSTALL_REPORT")){
                            // Availability is checked against BaseSdkContext.baseContext, not the
                            // context passed to init; when it is unavailable nothing is sent, and
                            // the flag is not changed here.
                            if (ReferrerUtils.isReferrerAvailable(BaseSdkContext.baseContext)){
                                InstallReferrer.sendInstallReferrer();
                            }else{
                                Logger.debug("===> install referrer miss REFERRER_CLIENT_CLASS or not gaid ");
                            }
                        }else{
                            Logger.debug("===> install referrer has be sent. ");
                        }
                    }

                    @Override
                    public void doSomethingAfterInit(boolean isFirst, String time) {

                        // Only a first init asks ReferrerManager for an install report.
                        if (isFirst){
                            ReferrerManager.requestInstallReport();
                        }

                        // isFirst picks the call: true gives onSuccess(time), false gives
                        // onFail(time), so a non-first completion reaches the listener as onFail;
                        // nulling the field afterwards means each stored listener is called at
                        // most once.
                        if (mInitListener != null) {
                            if (isFirst) mInitListener.onSuccess(time);
                            else mInitListener.onFail(time);
                            mInitListener = null;
                        }
                    }
                });

    }



    /** 获取SDK的版本号
     * 
     * @return SDK的版本号
     */
    public static String getVersion() {
        return "4.2.0.5";
    }

    /**功能描述：设置SDK为调试模式
     * @param enableOrNot
     *            true为调试模式，false为非调试模式
     */
    public static void enalbeDebugMode(boolean enableOrNot) {

        AnalysisSdk.enalbeDebugMode(enableOrNot);
    }


    /**
     * 禁止获取隐私信息
     */
    public static void disableAccessPrivacyInformation() {
        AnalysisSdk.disableAccessPrivacyInformation();
    }



    /**
     * @return 是否允许获取隐私信息
     */
    public static boolean getAccessPrivacyInformation() {
        return AnalysisSdk.getAccessPrivacyInformation();
    }

    /**
     * 开启自动时长统计
     * @param tContext
     */
    public static void openAlyAutoDuration(Context tContext){
        // The flag makes repeat calls no-ops; the cast requires the application context to be an
        // Application, which registerActivityLifecycleCallbacks needs.
        if (!hasOpenAutoDuration){
            ((Application)tContext.getApplicationContext()).registerActivityLifecycleCallbacks(new ALYAppLifecyleListener());
            hasOpenAutoDuration = true;
        }
    }

    /**
     * 设置自动时长统计的业务参数，需先开启自动时长统计
     * @param serverId 服务器id
     * @param level 玩家等级
     * @param vipLevel vip等级
     * @param paylevel 付费层级
     */
    public static void setAlyAutoDurationParam(String serverId, String level, String vipLevel, String paylevel){
        // Without the flag the parameters are dropped after a log line instead of being stored, so
        // openAlyAutoDuration must come first.
        if (!hasOpenAutoDuration){
            Logger.log("please open auto duration first");
            return;
        }
        DurationReport.setParam(serverId,level,vipLevel,paylevel);
    }


    /**
     * 初始化结果监听器
     */
    public interface TasdkinitializdListener extends GetUerIdListener{}
}
