/*
 * Builds analytics log reports and posts them over HTTP, keeping each unsent report in a shared
 * pending list. reportLog assembles parameters from common request values, device details,
 * referrer data and caller data, wraps them in a ReportRequest, queues it, notifies the optional
 * listener, and calls sendReport. sendReport defers a request that lacks a user id until the SDK
 * delivers one; otherwise it starts the request when the network is up and retries remain. Each
 * request also listens for network changes, so a reconnect re-attempts it, and it leaves the list
 * when a response arrives or no retries are left.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalysisSdk;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.MapUtils;
import com.zaltavik.analysis.utils.RequestUtils;
import com.zaltavik.zflog.ZFReportListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.constants.HttpConstants;
import app.context.AnalysisController;
import app.http.HttpRequestTask;
import app.http.ResultCallback;
import app.network.NetworkChangeListener;
import app.network.NetworkManager;
import app.referrer.ReferrerManager;
import callback.ReportCallback;
import org.json.JSONObject;
import prefs.GaidProvider;

/**
 * 用于上报日志，
 * 未完成的请求保存在队列中，完成或放弃重试之后移除
 */
public class LogReporter {

    /**
     * volatile makes the fully constructed instance visible to other threads through the
     * double-checked locking in getInstance.
     */
    private static volatile LogReporter instance = null;
    /**
     * Optional; receives diagnostic text about buffering, sending, giving up and results.
     */
    private ZFReportListener reportListener;
    /**
     * Optional; receives the parsed outcome of each response in ReportRequest.onSuccess(String,
     * int).
     */
    private ReportCallback callback;

    /**
     * Holds requests that are running, waiting for a user id, or waiting for the network. Adding
     * and removing lock on the list itself.
     */
    private ArrayList<ReportRequest> pendingRequests = new ArrayList<>();

    public static LogReporter getInstance() {
        if (instance == null) {
            synchronized (LogReporter.class) {
                if (instance == null) {
                    instance = new LogReporter();
                }
            }
        }
        return instance;
    }

    //添加自动侦测参数
    private void fillCommonParams(Context context,Map<String, String> params,String parameterType,String variableParameter){
        {
            //common params
            String gaid = GaidProvider.getString(HttpConstants.PREF_GAID);
            // A missing stored GAID or second GAID is sent as an empty string rather than being
            // omitted.
            if(gaid == null) gaid = "";
            params.put(HttpConstants.PARAM_GAID, gaid);

            String second_gaid = GaidProvider.getString(HttpConstants.PREF_SECOND_GAID);
            if(second_gaid == null) second_gaid = "";
            String android_id = DeviceUtils.getAndroidId(context);

            params.put(HttpConstants.PARAM_SECOND_GAID, second_gaid);
            params.put(HttpConstants.PARAM_APP_ID, AnalysisController.getInstance().getState().productId);
            params.put(HttpConstants.PARAM_VERSION_CODE, String.valueOf(DeviceUtils.getVersionCode(context)));

            // A new DeviceInfo is built for every report, so network status and time zone are
            // current at call time. The whole snapshot goes in as one JSON string value.
            String device = new DeviceInfo(context).toJson();
            params.put(HttpConstants.PARAM_DEVICE, device);
            params.put(HttpConstants.PARAM_PACKAGE_NAME, context.getPackageName());

            // If the controller holds no user id yet, hasUserId later fails and sendReport defers
            // the request until the SDK supplies one.
            String userId = AnalysisController.getInstance().getState().userId;
            params.put(HttpConstants.PARAM_USER_ID, userId);

            String adset = ReferrerManager.getAdset();

            params.put(HttpConstants.PARAM_ADSET, adset);
            params.put(HttpConstants.PARAM_MEDIA_SOURCE, ReferrerManager.getMediaSource());
            // extra defaults to empty when the SDK's extra map lacks the key.
            String extra = "";
            if(AnalysisSdk.getExtraMap().containsKey(HttpConstants.EXTRA_MAP_KEY)){
                extra = AnalysisSdk.getExtraMap().get(HttpConstants.EXTRA_MAP_KEY);
            }
            params.put(HttpConstants.PARAM_EXTRA, extra);
            params.put(HttpConstants.PARAM_ANDROID_ID, android_id);
            params.put(HttpConstants.PARAM_VARIABLE, variableParameter);
            params.put(HttpConstants.PARAM_TYPE, parameterType);
            params.put(HttpConstants.PARAM_SDK_VERSION, "4.2.0.5");
            params.put("drmid",RequestUtils.getDrmId());
        }
    }

    /**
     * Common params go in first, so any key also written by fillCommonParams ends up with the
     * fillCommonParams value.
     */
    private void addDeviceParams(Map<String, String> params,Context context,String parameterType,String variableParameter) {
        params.putAll(RequestUtils.getCommonParams(context));
        fillCommonParams(context, params,parameterType,variableParameter);
    }

    /**
     * Builds one semicolon-separated summary. The pending count already includes the request just
     * added, and a key absent from params, such as the activity name when none was given, prints
     * as null.
     */
    private void notifyReportBuffer(Map<String, String> params){
        if(reportListener != null){
            StringBuffer sb = new StringBuffer();
            sb.append(HttpConstants.REPORT_COUNT_PREFIX + pendingRequests.size()).append(";");
            sb.append(HttpConstants.PARAM_GAID + " :" + params.get(HttpConstants.PARAM_GAID)).append(";");
            sb.append(HttpConstants.PARAM_SECOND_GAID + " :" + params.get(HttpConstants.PARAM_SECOND_GAID)).append(";");
            sb.append(HttpConstants.PARAM_APP_ID + " :" + params.get(HttpConstants.PARAM_APP_ID)).append(";");
            sb.append(HttpConstants.PARAM_VARIABLE + " :" + params.get(HttpConstants.PARAM_VARIABLE)).append(";");
            sb.append(HttpConstants.PARAM_TYPE + " :" + params.get(HttpConstants.PARAM_TYPE)).append(";");
            sb.append(HttpConstants.PARAM_ADSET + " :" + params.get(HttpConstants.PARAM_ADSET)).append(";");
            sb.append(HttpConstants.PARAM_MEDIA_SOURCE + " :" + params.get(HttpConstants.PARAM_MEDIA_SOURCE)).append(";");
            sb.append(HttpConstants.PARAM_ACTIVITY_NAME + " :" + params.get(HttpConstants.PARAM_ACTIVITY_NAME)).append(";");
            sb.append(HttpConstants.PARAM_SDK_VERSION + " :" + "4.2.0.5").append(";");
            reportListener.onReport(HttpConstants.REPORT_TYPE_BUFFER, sb.toString());
        }
    }

    private void notifyListener(String type, String msg) {
        if (reportListener != null) {
            reportListener.onReport(type, msg);
        }
    }

    public void setReportListener(ZFReportListener listener){
        reportListener = listener;
    }

    /**
     * Nothing happens while the request is already running. When the network is unavailable, the
     * request simply stays queued, and its network listener re-sends it on reconnect.
     */
    protected void sendReport(ReportRequest logReportRequest) {
        if (!logReportRequest.isRunning()) {
            if (!logReportRequest.hasUserId()) {
                logReportRequest.registerUserIdListener();
                Logger.debug("logReportRequest() The userId is not exist, wait to send after got it");
                notifyListener(HttpConstants.REPORT_TYPE_REQUEST, "logReportRequest() The userId is not exist, wait to send after got it.");
                return;
            }

            if(AnalysisController.getInstance().isNetworkAvailable()){
                // Because the network was just checked, this branch mainly depends on
                // getRetryCount staying at 3 or less. Past that, the request is dropped from the
                // list.
                if(logReportRequest.shouldRetry()) {
                    notifyListener(HttpConstants.REPORT_TYPE_REQUEST, "logReportRequest() start, left retry times: " + logReportRequest.getRetryCount());
                    logReportRequest.start();
                }
                else {
                    notifyListener(HttpConstants.REPORT_TYPE_GIVE_UP, "logReportRequest() give up after max retry times.");
                    removeRequest(logReportRequest);
                }
            }

        }
    }

    /**
     * Returns false without queuing when the controller has no context, logging an NPE_ZF_LOG
     * event with the reason if a user id is known. Otherwise it returns true once the request is
     * queued, even if sending is deferred.
     */
    public boolean reportLog(String reason, String activityName, String parameterType, String variableParameter, HashMap<String, String> params){
        Context context = AnalysisController.getInstance().getContext();
        if(context == null){
            Logger.error("The  TASDK is not inited, the context can't be null.");
            if (!TextUtils.isEmpty(AnalysisSdk.getUserId())) {
                AnalysisSdk.logEventWithValue("NPE_ZF_LOG",reason);
            }
            return false;
        }
        Map<String, String> logParams = new HashMap<>(14);
        addDeviceParams(logParams,context,parameterType,variableParameter);
        logParams.put(HttpConstants.PARAM_REASON, reason);
        // The activity name is added only when non-empty. Caller params are added only when
        // non-null and non-empty, serialized as a single JSON string.
        if (!TextUtils.isEmpty(activityName)) {
            logParams.put(HttpConstants.PARAM_ACTIVITY_NAME,activityName);
        }

        if(params != null && params.size() > 0){
            String pm = MapUtils.toJson(params);
            logParams.put(HttpConstants.PARAM_CUSTOM,pm);
        }

        // This hash covers the map contents at creation time. A user id added later by
        // onSuccess(String) does not change the stored value.
        int requestHash = logParams.hashCode();
        ReportRequest logReportRequest = new ReportRequest(requestHash,logParams,0);

        // The request is queued before the buffer notice, so the reported count includes it.
        synchronized (pendingRequests) {
            pendingRequests.add(logReportRequest);
        }

        notifyReportBuffer(logParams);
        sendReport(logReportRequest);
        return true;
    }

    public void setCallback(ReportCallback callback){
        this.callback = callback;
    }

    /**
     * Removing a request that is not in the list does nothing.
     */
    protected void removeRequest(ReportRequest requestResult) {
        synchronized (pendingRequests) {
            if (pendingRequests.contains(requestResult)) {
                pendingRequests.remove(requestResult);
            }
        }
    }

    /**
     * Each request registers itself as a network listener and as its own result callback when
     * constructed. The network listener is removed only in onSuccess(String, int).
     */
    private class ReportRequest extends HttpRequestTask implements ResultCallback, NetworkChangeListener , GetUerIdListener {
        /**
         * This is the same map built in reportLog; onSuccess(String) adds the user id to it in
         * place before a deferred send.
         */
        public Map<String,String> params;
        public int requestHash;
        public int retryTimes;

        /**
         * The request starts receiving network changes from construction, before it is queued or
         * sent.
         */
        public ReportRequest(int requestHash,Map<String, String> params,int retryTimes) {
            this.requestHash = requestHash;
            this.params = params;
            this.retryTimes = retryTimes;
            NetworkManager.getInstance().addListener(this);
            setCallback(this);
        }

        @Override
        public String getUrl() {
            return "https://ssl08.report-host.example/p/ggdirect";
        }

        @Override
        public String getExtraHeader() {
            return  RequestUtils.getExtraHeader(AnalysisController.getInstance().getContext());
        }

        @Override
        public boolean allowsNullParams() {
            return false;
        }

        @Override
        public boolean isPost() {
            return true;
        }

        @Override
        public Map getParams() {
            return params;
        }

        /**
         * The request is allowed to start only while the retry count is 3 or less and the network
         * is available. A count of 4 returns false even when online.
         */
        @Override
        public boolean shouldRetry() {
            return getRetryCount() <= 3 && AnalysisController.getInstance().isNetworkAvailable();
        }

        /**
         * Any delivered response ends the request. The callback gets onSuccess only when the JSON
         * message equals ok ignoring case, for example {"message":"OK"}. A missing or empty
         * message reports inner error, and any other message or an unparseable body reports the
         * raw body.
         */
        @Override
        public void onSuccess(String data, int responseCode) {
            if (ALYSDKConstant.DEBUG) Logger.debug("ZFLogReport complete: " + data);
            //回调接口
            if(LogReporter.this.callback != null){
                try{
                    JSONObject obj = new JSONObject(data);
                    String msg = obj.optString("message","");
                    if(TextUtils.isEmpty(msg)){
                        LogReporter.this.callback.onFail("inner error");
                        return;
                    }

                    if(msg.toLowerCase().equals("ok")){
                        LogReporter.this.callback.onSuccess();
                    }else{
                        LogReporter.this.callback.onFail(data);
                    }
                }catch (Throwable t){
                    if (ALYSDKConstant.DEBUG) t.printStackTrace();
                    LogReporter.this.callback.onFail(data);
                }
            }

            LogReporter.this.notifyListener(HttpConstants.REPORT_TYPE_RESULT,"result: " + data);

            // Removal from the list and from network listeners happens whatever the callback
            // outcome was.
            LogReporter.this.removeRequest(this);
            NetworkManager.getInstance().removeListener(this);
        }

        @Override
        public void onError(String reason, int responseCode) {

        }

        /**
         * Only logs the failure; the request stays in the pending list.
         */
        @Override
        public void onFail(String msg) {
            Logger.error("getuserId fail:"+msg);
        }

        /**
         * Stores the delivered id in this request's params and stops listening for further ids.
         * The request is re-sent unless already running, so a deferred report goes out once the id
         * arrives.
         */
        @Override
        public void onSuccess(String lastUserId) {
            params.put(HttpConstants.PARAM_USER_ID,lastUserId);
            if (ALYSDKConstant.DEBUG) Logger.debug("ZFLogReport getUserid: "+lastUserId);
            AnalysisSdk.unregistGetUserIdListener(this);
            if(!isRunning()){
                if (ALYSDKConstant.DEBUG) Logger.debug("ZFLogReport after getuser, request again!");
                LogReporter.this.sendReport(this);
            }
        }

        @Override
        public void onNetworkChanged(boolean connected, boolean mobile) {
            // Only a reconnect on an idle request acts. With retries left, the request goes back
            // through sendReport; otherwise it is finished through onSuccess with
            // RESULT_RETRY_EXHAUSTED, which also reaches the callback and listener.
            if(connected && !isRunning()) {
                if (ALYSDKConstant.DEBUG) Logger.debug("ZFLogReport after network ok, request again!");
                if(shouldRetry()) LogReporter.this.sendReport(this);
                // 不能再重试时按完成处理，移出队列
                else onSuccess(HttpConstants.RESULT_RETRY_EXHAUSTED,0);
            }
        }

        /**
         * False when params is null or the user id is missing, null or empty.
         */
        boolean hasUserId(){
            if(params != null && params.containsKey(HttpConstants.PARAM_USER_ID)){
                return !TextUtils.isEmpty(params.get(HttpConstants.PARAM_USER_ID));
            }
            return false;
        }

        void registerUserIdListener(){
            AnalysisSdk.registGetUserIdListener(this);
        }
    }

}
