/*
 * Starts background tasks that fetch layer, conversion, campaign, user id, afid and A/B test data,
 * and hands each reply to the caller's listener. The pay user, ad user, A/B test, dl layer and
 * conversion requests build a new task on every call. The campaign, user id and user layer tasks
 * stay in fields and are reused until a clear or finish method drops them. ListenerCallback turns
 * a task's code and raw body into onSuccess or onFail. It routes the "data" key to
 * parseAbTestResponse and every other key to parseKeyedResponse. Channel id, advertiser id and the
 * A/B parameter are written to static fields of HttpDefaults.
 */
package app.http;

import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.utils.ErrorCodeUtils;
import com.zaltavik.analysis.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import abtest.AbTestTask;
import abtest.UserAbTestDataListener;
import aduser.AdUserLayerTask;
import afid.AfidTask;
import app.constants.HttpConstants;
import app.context.AnalysisController;
import app.network.NetworkChangeListener;
import app.network.NetworkManager;
import campaign.CampaignTask;
import codec.EncodeUtils;
import conversion.ConversionTask;
import dllayer.DlLayerTask;
import dllayer.UserDlLayerDataListener;
import payuser.PayUserLayerTask;
import userid.UserIdTask;
import userlayer.UserLayerTask;

public class AnalyticsFacade implements NetworkChangeListener {
    /**
     * Each task field holds the latest task of its kind; only campaignTask, userIdTask and
     * requestTask are reused across calls.
     */
    PayUserLayerTask payUserTask;
    AdUserLayerTask adUserTask;
    UserLayerTask requestTask;
    /**
     * Entry names looked up inside the response's data object; DATA_KEY instead selects the
     * whole-object A/B path.
     */
    private static final String DATA_KEY = "data";
    private static final String CAMPAIGN_OUT_KEY = "SCTYPE_CAMPAIGN_OUT";
    private static final String PAY_USER_LAYER_KEY = "PAY_USER_LAYER_OUT_V1";
    private static final String AD_USER_LAYER_KEY = "AD_USER_LAYER_OUT_V1";
    private static final String DL_PARAMS_KEY = "DL_PARAMS";
    private GetUerIdListener userIdListener;
    ConversionTask conversionTask;
    DlLayerTask dlLayerTask;
    CampaignTask campaignTask;
    UserIdTask userIdTask;
    AfidTask afidTask;
    AbTestTask abTestTask;

    /**
     * Walks response.data[key].val and passes that string to onSuccess; each level is read with
     * getString and parsed again as its own object. For example, code 200 with data mapping the ad
     * key to an object whose val is "2" yields "2". A missing code reads as 0 and fails as message
     * 30001 plus " : 0". A missing data or key fails with 90004, a missing val with 99999, and
     * malformed JSON throws to the caller.
     */
    private void parseKeyedResponse(String payload, String key, DataResultListener listener) throws JSONException {
        JSONObject response = new JSONObject(payload);
        int code = response.optInt(HttpConstants.JSON_CODE);
        if (code != 200) {
            String errMsg = ErrorCodeUtils.getMessage(30001);
            listener.onFail(errMsg + " : " + code);
        } else if (!response.has("data")) {
            listener.onFail(ErrorCodeUtils.getMessage(90004));
        } else {
            JSONObject data = new JSONObject(response.getString("data"));
            if (!data.has(key)) {
                listener.onFail(ErrorCodeUtils.getMessage(90004));
            } else {
                JSONObject innerData = new JSONObject(data.getString(key));
                if (!innerData.has("val")) {
                    listener.onFail(ErrorCodeUtils.getMessage(99999));
                } else {
                    listener.onSuccess(innerData.getString("val"));
                }
            }
        }
    }

    /**
     * Same code and data checks as parseKeyedResponse, but the whole data object, serialized again
     * by toString, goes to onSuccess instead of one value.
     */
    private void parseAbTestResponse(String payload, DataResultListener listener) throws JSONException {
        JSONObject response = new JSONObject(payload);
        int code = response.optInt(HttpConstants.JSON_CODE);
        if (code != 200) {
            String errMsg = ErrorCodeUtils.getMessage(30001);
            listener.onFail(errMsg + " : " + code);
            return;
        }
        if (!response.has("data")) {
            listener.onFail(ErrorCodeUtils.getMessage(90004));
            return;
        }
        JSONObject data = new JSONObject(response.getString("data"));
        listener.onSuccess(data.toString());
        // This runs only after onSuccess has returned. A missing "ab" keeps the value there is.
        HttpDefaults.abParam = data.optString("ab", HttpDefaults.abParam);
    }

    /**
     * Replaces payUserTask on every call, even while an earlier one runs; the reply is read from
     * the PAY_USER_LAYER_OUT_V1 entry.
     */
    public void requestPayUserLayer(PayUserLayerDataListener listener) {
        if (listener == null) {
            Logger.error("PayUserLayerDataListener should not be null");
            return;
        }
        this.payUserTask = new PayUserLayerTask();
        this.payUserTask.setListener(new ListenerCallback(listener, PAY_USER_LAYER_KEY));
        this.payUserTask.start();
    }

    /**
     * Same flow as requestPayUserLayer, reading the AD_USER_LAYER_OUT_V1 entry.
     */
    public void requestAdUserLayer(UserAdLayerDataListener listener) {
        if (listener == null) {
            Logger.error("UserAdLayerDataListener should not be null");
            return;
        }
        this.adUserTask = new AdUserLayerTask();
        this.adUserTask.setListener(new ListenerCallback(listener, AD_USER_LAYER_KEY));
        this.adUserTask.start();
    }

    /**
     * A null listener is ignored and the stored one stays; clearUserIdListener removes it.
     */
    public void setUserIdListener(GetUerIdListener listener) {
        if (listener != null) {
            this.userIdListener = listener;
        }
    }

    /**
     * The reply goes through the "data" key, so the listener gets the whole data object and the
     * stored A/B parameter is updated afterwards.
     */
    public void requestAbTestData(String ifaAndRestid, UserAbTestDataListener listener) {
        if (listener == null) {
            Logger.error("UserAbTestDataListener should not be null");
            return;
        }
        this.abTestTask = new AbTestTask(ifaAndRestid);
        this.abTestTask.setListener(new ListenerCallback(listener, DATA_KEY));
        this.abTestTask.start();
    }

    /**
     * A null listener only logs. Then an empty param fails with 90001 and one without the
     * substring "af_status" fails with 90002. Only a passing param is encoded and sent, with the
     * reply read from the DL_PARAMS entry.
     */
    public void requestDlLayerData(String param, UserDlLayerDataListener listener) {
        if (listener == null) {
            Logger.error("UserDlLayerDataListener should not be null");
            return;
        }
        if (TextUtils.isEmpty(param)) {
            Logger.error(ErrorCodeUtils.getMessage(90001));
            listener.onFail(ErrorCodeUtils.getMessage(90001));
        } else if (!param.contains("af_status")) {
            Logger.error(ErrorCodeUtils.getMessage(90002));
            listener.onFail(ErrorCodeUtils.getMessage(90002));
        } else {
            if (ALYSDKConstant.DEBUG) {
                Logger.debug("orignal conversion data " + param);
            }
            String encodeParam = EncodeUtils.encode(param);
            if (ALYSDKConstant.DEBUG) {
                Logger.debug("encode conversion data " + encodeParam);
            }
            this.dlLayerTask = new DlLayerTask(encodeParam);
            this.dlLayerTask.setCallback(new ListenerCallback(listener, DL_PARAMS_KEY));
            this.dlLayerTask.execute();
        }
    }

    /**
     * Same checks as requestDlLayerData, except that the conversion task's reply is read from the
     * SCTYPE_CAMPAIGN_OUT entry.
     */
    public void requestConversionData(String dlz, DataResultListener listener) {
        if (listener == null) {
            Logger.error("AFConversionDataResultListener should not be null");
        } else if (TextUtils.isEmpty(dlz)) {
            Logger.error(ErrorCodeUtils.getMessage(90001));
            listener.onFail(ErrorCodeUtils.getMessage(90001));
        } else if (!dlz.contains("af_status")) {
            Logger.error(ErrorCodeUtils.getMessage(90002));
            listener.onFail(ErrorCodeUtils.getMessage(90002));
        } else {
            if (ALYSDKConstant.DEBUG) {
                Logger.debug("orignal conversion data " + dlz);
            }
            String encodeParam = EncodeUtils.encode(dlz);
            this.conversionTask = new ConversionTask(encodeParam);
            this.conversionTask.setCallback(new ListenerCallback(listener, CAMPAIGN_OUT_KEY));
            this.conversionTask.execute();
        }
    }

    public void requestCampaignData(ResultCallback callback) {
        // While the task runs the call is ignored, so this callback is never attached or called.
        // The task object is kept across runs and only its listener is swapped.
        if (this.campaignTask == null || !this.campaignTask.isRunning()) {
            if (this.campaignTask == null) {
                this.campaignTask = new CampaignTask();
            }
            this.campaignTask.setListener(callback);
            // Called on every start. onNetworkChanged here does nothing.
            NetworkManager.getInstance().addListener(this);
            this.campaignTask.start();
        }
    }

    /**
     * Asks for the user id of the device id held in state. The device id is bound only when the
     * task is first created; finishUserIdRequest makes the next call build a new one.
     */
    public void requestUserId(ResultCallback callback) {
        // As with campaigns, a call made while the task runs is dropped along with its callback.
        if (this.userIdTask == null || !this.userIdTask.isRunning()) {
            if (this.userIdTask == null) {
                this.userIdTask = new UserIdTask(AnalysisController.getInstance().getState().deviceId);
            }
            this.userIdTask.setListener(callback);
            this.userIdTask.start();
        }
    }

    public void finishUserIdRequest() {
        this.userIdTask = null;
    }

    /** Later requests carry the channel id. */
    public void setChannelId(String channelId) {
        HttpDefaults.channelId = channelId;
    }

    /** Later requests carry the advertiser id. */
    public void setAdvertiserId(String advertiserId) {
        HttpDefaults.advertiserId = advertiserId;
    }

    /**
     * Forgets the user layer task so the next requestUserLayerData builds a new UserLayerTask.
     */
    public void clearRequestTask() {
        if (this.requestTask != null) {
            this.requestTask = null;
        }
    }

    /**
     * Same for the campaign task used by requestCampaignData.
     */
    public void clearCampaignTask() {
        if (this.campaignTask != null) {
            this.campaignTask = null;
        }
    }

    /**
     * An empty id only logs. Otherwise a new AfidTask starts unless one is running, and the empty
     * callback discards its replies.
     */
    public void registerAfid(String afId) {
        if (TextUtils.isEmpty(afId)) {
            Logger.error("afid should not be null");
        } else if (this.afidTask == null || !this.afidTask.isRunning()) {
            this.afidTask = new AfidTask(afId);
            this.afidTask.setListener(new ResultCallback() {
                @Override
                public void onSuccess(String response, int code) {
                }

                @Override
                public void onError(String message, int code) {
                }
            });
            this.afidTask.start();
        }
    }

    /**
     * Same reuse rule as requestCampaignData. Any Throwable from building or starting the task
     * goes to callback.onError with its message and code 0.
     */
    public void requestUserLayerData(ResultCallback callback) {
        try {
            if (this.requestTask == null || !this.requestTask.isRunning()) {
                if (this.requestTask == null) {
                    this.requestTask = new UserLayerTask();
                }
                this.requestTask.setListener(callback);
                this.requestTask.start();
            }
        } catch (Throwable t) {
            callback.onError(t.getMessage(), 0);
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnect, boolean isMobile) {
    }

    public void clearUserIdListener() {
        if (this.userIdListener != null) {
            this.userIdListener = null;
        }
    }

    /**
     * Passes a task's response to a data listener, reading the value stored under the given key.
     */
    private class ListenerCallback implements ResultCallback {
        private DataResultListener listener;
        private String key;

        public ListenerCallback(DataResultListener listener, String key) {
            this.listener = listener;
            this.key = key;
        }

        /**
         * A non-200 code fails with that code's message. Any exception from parsing, or one thrown
         * by the listener inside onSuccess, is caught and sent to onFail as message 99999 plus the
         * exception text.
         */
        @Override
        public void onSuccess(String response, int code) {
            try {
                if (code != 200) {
                    listener.onFail(ErrorCodeUtils.getMessage(code) + " : " + code);
                    return;
                }
                // Only requestAbTestData passes the "data" key, so only it takes the whole-object
                // path.
                if (key.equals("data")) {
                    AnalyticsFacade.this.parseAbTestResponse(response, listener);
                } else {
                    AnalyticsFacade.this.parseKeyedResponse(response, key, listener);
                }
            } catch (Exception e) {
                listener.onFail(ErrorCodeUtils.getMessage(99999) + " : " + e.getMessage());
            }
        }

        @Override
        public void onError(String message, int code) {
            // For example, onError("timeout", 408) gives the text for 408 followed by " code :408
            // : timeout".
            listener.onFail(ErrorCodeUtils.getMessage(code) + " code :" + code + " : " + message);
        }
    }
}
