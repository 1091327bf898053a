/*
 * Wraps the ALY analytics SDK for the game: initialization, session timing, JSON events, login,
 * payments and privacy status. Session time accumulates from onCreate or onResume until onPause,
 * which reports it as event T02 to both JSThinkData and ALY and then resets it. AppsFlyer
 * conversion data arriving through onConversionData is held in pendingData. It is handed to ALY
 * only once AnalysisSdk reports initialized, either immediately or from initKRSDK's success
 * callback. All state is static and shared by every caller.
 */
package com.game.sdk.logsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.sdk.api.AnalysisSdk;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.zflog.ZFLogReport;
import com.appsflyer.AppsFlyerLib;
import com.game.core.lib.run.RunWrapper;
import com.game.core.lib.utils.BaseThreadHelper;
import com.game.core.lib.utils.DeviceInfoUtils;
import com.game.core.lib.utils.LibLog;
import com.game.module.JSGameInvoke;
import com.ms.sdk.MsSDK;
import com.ms.sdk.privacy.PrivacyManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JSKRSdk {

    /**
     * Start of the current timed stretch; onCreate, onResume and each accumulateDuration reset it.
     */
    private static long lastResumeTime = System.currentTimeMillis();
    /**
     * Milliseconds accumulated since the last report; reportSessionEnd clears it.
     */
    private static long sessionDuration = 0;
    private static String openId;
    /**
     * Checked by onPause; within this class only onCreate assigns it, and always to false.
     */
    private static boolean paused = false;
    /**
     * Starts true, so onPause and onConversionData do not wait for initKRSDK; flushPendingData
     * checks AnalysisSdk itself.
     */
    private static boolean initialized = true;
    /**
     * Holds only the latest conversion map; a newer one replaces an older one that was not
     * flushed.
     */
    private static Map<String,Object> pendingData =null;

    /**
     * Hands the waiting conversion data to ALY once ALY is initialized; until then it keeps
     * waiting, and initKRSDK's success callback flushes it.
     */
    private static void flushPendingData(){
        final Map<String, Object> data = pendingData;
        if (data == null || !AnalysisSdk.isInitialized()) {
            return;
        }
        // Cleared before the ALY call, so the same data is not handed over twice, for example by
        // both the success callback and initKRSDK.
        pendingData = null;
        ALYAnalysis.getConversionData(data, new AFConversionDataResultListener() {
            @Override
            public void onSuccess(String value) {
                LibLog.i("ALY conversion value: " + value);
            }

            @Override
            public void onFail(String message) {
                LibLog.w("ALY conversion failed: " + message);
            }
        });
    }

    public static void showCSSDK(Activity activity){
    }

    private static void clearSession(){
    }

    protected static void logEvent(String eventName, String eventValue) {
        ALYAnalysis.log(eventName,eventValue);
    }

    private static void reportSessionEnd(String playerId){
        accumulateDuration();
        HashMap<String, String> eventFields = new HashMap<>();
        // T is whole seconds, truncated, so 90,500 ms accumulated gives "90".
        putIfNotNull(eventFields, "T", String.valueOf(sessionDuration / 1000L));
        putIfNotNull(eventFields, "U", playerId);
        // JSThinkData receives the map before H and Z are added; ALY then gets it with both set to
        // "0".
        JSThinkData.onTraceByALY(null,"T02",eventFields);


        putIfNotNull(eventFields, "H", "0");
        putIfNotNull(eventFields,"Z","0");
        ALYAnalysis.log("T02",eventFields);
        // Reset after reporting so the next session counts from zero.
        sessionDuration = 0;
    }

    protected static void logJsonEvent(JSONObject event) {
        String eventName = event.optString("aly_key");
        if(TextUtils.isEmpty(eventName)){
            return;
        }

        // Copies every field except "ta_key" and any field named like the event, as strings;
        // aly_key itself is kept. For example, {"aly_key":"T05","ta_key":"x","lv":3} logs T05 with
        // {aly_key:"T05", lv:"3"}.
        Iterator<String> it = event.keys();
        HashMap<String, String> eventFields = new HashMap<>();
        while (it.hasNext()){
            String key = it.next();
            if(!key.equals("ta_key") && !key.equals(eventName)){
                putIfNotNull(eventFields, key, event.optString(key));
            }
        }

        if(eventFields.isEmpty()){
            ALYAnalysis.log(eventName);
        } else {
            ALYAnalysis.log(eventName,eventFields);
        }
    }

    /**
     * Takes a raw HashMap and skips a null key or value instead of storing it.
     */
    private static void putIfNotNull(HashMap map, String key, String value){
        if (key != null && value != null){
            map.put(key, value);
        }
    }

    private static void accumulateDuration(){
        // Restarting the clock here keeps a second pause without a resume from counting the same
        // time twice. A resume at 1,000 ms and a pause at 4,000 ms adds 3,000 and moves the start
        // to 4,000.
        sessionDuration += System.currentTimeMillis() - lastResumeTime;
        lastResumeTime = System.currentTimeMillis();
    }

    public static String getOpenId() {
        return openId;
    }


    /**
     * 获取aly token
     */
    public static String getUserId(){
        return ALYAnalysis.getUserId();
    }




    public static void initKRSDK(Context context, String productId, String channelId) {
        // On Amazon builds the customer id is set from DeviceInfoUtils.getAId before ALY init.
        if(JSThinkData.isAmazon()){
            ALYAnalysis.setCustomerId(DeviceInfoUtils.getAId(context));
        }
        ALYAnalysis.init(context, productId, channelId, new ALYAnalysis.TasdkinitializdListener() {
            @Override
            public void onSuccess(String userId) {
                // On success the ALY user id goes to Lua as get_kr_token, the AppsFlyer id is
                // attached and any waiting conversion data is flushed.
                JSGameInvoke.doInvokeMessageToLua("get_kr_token",userId);
                ALYAnalysis.setAFId(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
                flushPendingData();
            }

            @Override
            public void onFail(String msg) {

            }
        });
        if(LibLog.canDebugLog()) {
            LibLog.i("====>\u00a0ALY log key: " + "T01");
        }
        initialized = true;
        openId = ALYAnalysis.getOpenId(context);


        // Flushes at once if ALY is already initialized; otherwise flushPendingData returns and
        // the success callback tries again.
        if(pendingData != null){
            flushPendingData();
        }

        // T01 is logged right after init is requested, not after it succeeds.
        ALYAnalysis.log("T01");
    }


    /**
     * 第三方支付成功，使用ALY记录统计
     */
    public static void logPayment(final String orderId,final String skuId ,final String price){
        // ZFLogReport runs on the worker thread pool, so the caller does not wait for it.
        BaseThreadHelper.runInWorkThreadPool(new RunWrapper(new Runnable() {
            @Override
            public void run() {
                ZFLogReport.logReport(orderId,skuId,price);
            }
        }));
    }
    
    public static void onCreate(Context context){
        lastResumeTime = System.currentTimeMillis();
        sessionDuration = 0;
        paused = false;
    }

    public static void onPause(Context context, String playerId) {
        LibLog.i("KRSdk.onPause " +paused+",isInited "+initialized);
        // Sends the session report only when not paused and initialized; the pause trace goes to
        // JSThinkData in every case.
        if (!paused && initialized) {
            reportSessionEnd(playerId);
        }
        JSThinkData.onTraceByALY(null,"activity_onpause",null);
    }

    public static void onResume(Context context){
        // Restarts timing without clearing sessionDuration, so time already accumulated is kept
        // for the next report.
        lastResumeTime = System.currentTimeMillis();
    }

    public static void onStop(Context context, String playerId) {
        JSThinkData.onTraceByALY(null,"activity_onstop",null);
    }

    /**
     * 设置隐私授权设置
     */
    public static void setPrivacyInfoAccepted(Context context, boolean agree){
        // CCPA and COPPA are both set to the same choice. Declining also calls
        // ALYAnalysis.disableAccessPrivacyInformation, which agreeing does not undo here.
        if(agree){//同意
            PrivacyManager.AccessPrivacyNameEnum eTargetInfo = PrivacyManager.AccessPrivacyNameEnum.CCPA;
            PrivacyManager.AccessPrivacyInfoStatusEnum eStatus = PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted;/*用户选择是否允许*/
            MsSDK.setAccessPrivacyInfoStatus(context, eTargetInfo, eStatus);

            eTargetInfo = PrivacyManager.AccessPrivacyNameEnum.COPPA;
            MsSDK.setAccessPrivacyInfoStatus(context, eTargetInfo, eStatus);
        }else{
            ALYAnalysis.disableAccessPrivacyInformation();
            PrivacyManager.AccessPrivacyNameEnum eTargetInfo = PrivacyManager.AccessPrivacyNameEnum.CCPA;
            PrivacyManager.AccessPrivacyInfoStatusEnum eStatus = PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied;/*用户选择是否允许*/
            MsSDK.setAccessPrivacyInfoStatus(context, eTargetInfo, eStatus);

            eTargetInfo = PrivacyManager.AccessPrivacyNameEnum.COPPA;
            MsSDK.setAccessPrivacyInfoStatus(context, eTargetInfo, eStatus);

        }
    }


    /**
     * facebook 登录 login_type 2
     * @param userId ALY告诉玩家id
     * @param openToken facebook token
     */
    public static void facebookLogin(String userId, String openToken){
        LibLog.i("log key facebookLogin, playerId:" + userId);
        ALYLogin.facebookLogin(userId, "", openToken);
    }


    /**
     * 游客登录 login_type 1
     * @param userId ALY告诉玩家id
     */
    public static void guestLogin(String userId){
        LibLog.i("log key guestLogin, playerId:" + userId);
        ALYLogin.guestLogin(userId);
    }

   protected static void onConversionData(Map<String, Object> data){
       // The flush is tried at once and waits while AnalysisSdk is not yet initialized.
       pendingData = data;

       if(initialized) {
           flushPendingData();
       }
   }

    public static String getOpenId(Context context) {
        // Fetches the open id only when it is empty and a context is given; otherwise returns the
        // cached value, which may be null.
        if (context != null && TextUtils.isEmpty(openId)) {
            openId = ALYAnalysis.getOpenId(context);
        }
        return openId;
    }
}
