/*
 * Routes string commands, each with an optional string parameter, to Android services and SDK
 * wrappers, and returns a string result. doProtocolInvokeRun checks exact names and prefixes in a
 * fixed order, so a prefix group such as ad_event_, sdk_, pay_, sound_, login_ or logevent_ takes
 * every command that starts with it. Most branches act for their side effects and return an empty
 * string. Query branches return their value as text, such as a version code, a price or "1"/"0".
 * Each call reads the current context from CocosActivity.getContext() instead of keeping one, and
 * postEmail collects device data for the post_email command.
 */
package com.game.module;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.cocos.lib.CocosActivity;
import com.game.GameSupportLib;
import com.game.core.lib.run.RunWrapper;
import com.game.core.lib.utils.AccessPrivacyInfoManager;
import com.game.core.lib.utils.DeviceInfoUtils;
import com.game.core.lib.utils.LibLog;
import com.game.core.lib.utils.LibUtils;
import com.game.core.module.IJSInvokeListener;
import com.game.sdk.account.JSGameAccount;
import com.game.sdk.ad.JSADManager;
import com.game.sdk.aisdk.JSAIHelper;
import com.game.sdk.logsdk.JSKRSdk;
import com.game.sdk.logsdk.JSLogDelegate;
import com.game.sdk.logsdk.JSThinkData;
import com.game.sdk.pay.JSPay;
import com.game.sdk.pay.JSRateAppStar;
import com.peldetro.common.tool.utils.FileReadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use doProtocolInvokeRun without creating an instance.
 */
public class ProtocolInvoke {

    /**
     * Returns an empty string for a null or empty command and for any command no branch
     * recognises. param may be null: some branches check it, while others pass it to the SDK
     * wrappers as it is.
     */
    public static String doProtocolInvokeRun(final String command, String param) {
        if (TextUtils.isEmpty(command)) {
            return "";
        }

        if (command.equals("openGoogleStore")) {
            // Any failure from the store helper is swallowed, so this command returns an empty
            // string whatever happens.
            try {
                JSRateAppStar.openGooglePlayAppStore(CocosActivity.getContext());
            } catch (Throwable ex) {
            }
            return "";
        } else if (command.equals("openRateApp")) {
            try {
                // The cast expects the current context to be an Activity; a ClassCastException is
                // caught by the Throwable handler like any other failure.
                JSRateAppStar.openRateViewInApp((Activity) CocosActivity.getContext());
            } catch (Throwable ex) {
            }
            return "";
        } else if (command.startsWith("ad_event_")) {
            //AD - 广告相关
            if (command.equals("ad_event_rd_show")) {
                JSADManager.showRDAD();
            } else if (command.equals("ad_event_il_show")) {
                JSADManager.showILAD(param);
            }
            return "";
        } else if (command.startsWith("sdk_") && !command.startsWith("sdk_ai_help_")) {
            //sdk相关
            if (command.equals("sdk_get_game_version_code")) {
                // The sdk_ group excludes sdk_ai_help_ commands, which fall through to their own
                // branch below; the version code is returned as a decimal string.
                return String.valueOf(DeviceInfoUtils.getVersionCode(CocosActivity.getContext()));
            } else if (command.equals("sdk_get_network_type")) {
                try {
                    // The network type text comes from LibUtils; on an exception the failure is
                    // logged and an empty string is returned.
                    return LibUtils.getNetworkType(CocosActivity.getContext());
                } catch (Exception ex) {
                    LibLog.i("sdk_get_network_type Exception: " + ex);
                }
                return "";
            } else if (command.equals("sdk_get_system_version")) {
                try {
                    // RELEASE is the user-visible release string, for example "13", while
                    // sdk_get_sdk_version returns the API level, for example "33".
                    String osVersion = android.os.Build.VERSION.RELEASE;
                    LibLog.i("doProtocolInvokeRun protocol, sdk_get_system_version: " + osVersion);
                    return osVersion;
                } catch (Exception ex) {
                }
                return "";
            } else if (command.equals("sdk_get_sdk_version")) {
                try {
                    int sdkVersion = Build.VERSION.SDK_INT;
                    LibLog.i("doProtocolInvokeRun protocol, sdk_get_sdk_version: " + sdkVersion);
                    return String.valueOf(sdkVersion);
                } catch (Exception ex) {
                }
                return "";
            } else if (command.equals("sdk_get_build_platform")) {
                try {
                    LibLog.i("doProtocolInvokeRun protocol, sdk_get_build_platform: " + "google");
                    return "google";
                } catch (Exception ex) {
                }
                return "";
            } else if (command.equals("sdk_get_total_memory")) {
                try {
                    // On failure these memory queries return "0" rather than "", so the result is
                    // numeric text on both paths.
                    long totalMemory = DeviceInfoUtils.getTotalMemory(CocosActivity.getContext());
                    LibLog.i("doProtocolInvokeRun protocol, sdk_get_total_memory(M): " + totalMemory);
                    return String.valueOf(totalMemory);
                } catch (Exception ex) {
                }
                return "0";
            } else if (command.equals("sdk_get_avail_memory")) {
                try {
                    long availMemory = DeviceInfoUtils.getAvailMemory(CocosActivity.getContext());
                    LibLog.i("doProtocolInvokeRun protocol, sdk_get_avail_memory(M): " + availMemory);
                    return String.valueOf(availMemory);
                } catch (Exception ex) {
                }
                return "0";
            } else if (command.equals("sdk_thread_lua_event")) {
                try {
                    // Only a non-empty param changes the setting: "1" passes true to
                    // setLuaEventEnable and any other text passes false. Null or empty leaves it
                    // unchanged, and the group's closing return gives "".
                    if (!TextUtils.isEmpty(param)) {
                        boolean enable = param.equals("1") ? true : false;
                        JSGameInvoke.setLuaEventEnable(enable);
                    }
                } catch (Throwable ex) {
                    LibLog.e("sdk_thread_lua_event " + ex);
                    ex.printStackTrace();
                }
            } else if (command.equals("sdk_md5_of_string") && param != null) {
                // A null param skips this branch and matches nothing else in the group. If hashing
                // throws, control reaches the group's closing return of "".
                try {
                    return LibUtils.textOfMd5(param);
                } catch (Exception ex) {
                }
            } else if (command.equals("sdk_md5_of_file_path") && param != null) {
                try {
                    // A null digest and an exception both give an empty string.
                    String retMD5 = LibUtils.fileToMD5(param, CocosActivity.getContext());
                    if (retMD5 != null) {
                        return retMD5;
                    }
                } catch (Exception ex) {
                }
                return "";
            } else if (command.equals("sdk_remove_file")) {
                try {
                    // A null param makes the File constructor throw, and the catch absorbs it. A
                    // missing path does nothing, a directory is removed through delFolder, and a
                    // plain file through delete, whose boolean result is ignored.
                    File file = new File(param);
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            FileReadUtil.delFolder(file.getAbsolutePath());
                            LibLog.i("delFolder: " + file.getAbsolutePath());
                        } else {
                            file.delete();
                            LibLog.i("delFile: " + file.getAbsolutePath());
                        }
                    }
                } catch (Exception ex) {
                }
            } else if (command.equals("sdk_set_ab_string")) {
                JSThinkData.setABTestString(param);
            } else if (command.equals("sdk_private_data_grant")) {
                LibLog.i("setPrivacyInfoAccepted");
                // Both receivers get the same flag, which is true only when param is exactly "1".
                AccessPrivacyInfoManager.setPrivacyInfoAccepted(param.equals("1"));
                JSKRSdk.setPrivacyInfoAccepted(CocosActivity.getContext(), param.equals("1"));
            } else if (command.equals("sdk_ad_load")) {
                JSADManager.loadAD();
            } else if (command.equals("sdk_ad_init")) {
                JSADManager.doInitAD(param);
            }

            // Every sdk_ command without its own return ends here with an empty string, including
            // unknown sdk_ names.
            return "";
        } else if (command.startsWith("sdk_ai_help_")) {
            //AI Help SDK
            if (command.equals("sdk_ai_help_init")) {
                // Initialisation is skipped silently when the current context is not an Activity.
                if (CocosActivity.getContext() instanceof Activity) {
                    JSAIHelper.init(CocosActivity.getContext(), param);
                }
            } else if (command.equals("sdk_ai_help_show_config")) {
                JSAIHelper.showConInV4(param);
            } else if (command.equals("sdk_ai_help_show_con")) {
                JSAIHelper.showConversation(param);
            } else if (command.equals("sdk_ai_help_show_ope")) {
                JSAIHelper.showOperation(param);
            } else if (command.equals("sdk_ai_help_update_userinfo")) {
                JSAIHelper.updateUserInfo(param);
            } else if (command.equals("sdk_ai_help_reset_userinfo")) {
                JSAIHelper.resetUserInfo();
            } else if (command.equals("sdk_ai_help_show_fqa")) {
                Activity activity = (Activity) CocosActivity.getContext();
                // A param containing the text "version" is parsed as JSON, and the v4 FAQ opens
                // only when the installed version code is greater than that value. For example,
                // code 121 with version "120" opens it, while code 120 or a non-numeric version
                // does nothing. Any other param goes to showFQA.
                if (param.contains("version")) {
                    try {
                        JSONObject jo = new JSONObject(param);
                        String version = jo.optString("version");
                        if (!TextUtils.isEmpty(version)) {
                            if (DeviceInfoUtils.getVersionCode(activity) > Integer.parseInt(version)) {
                                JSAIHelper.showFAQInV4(param);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    JSAIHelper.showFQA(param);
                }
            } else if (command.equals("sdk_ai_help_start_unread_thread")) {
                // Only doInvokeMessageToLua is forwarded, to JSGameInvoke. The other listener
                // callbacks are empty, so they drop whatever they receive.
                JSAIHelper.startUnreadMessageCount(new IJSInvokeListener() {
                    @Override
                    public void doInvokeMessageToLua(String cmd, String json) {
                        JSGameInvoke.doInvokeMessageToLua(cmd, json);
                    }

                    @Override
                    public void onLogTriggerByKey(HashMap<String, Object> data, String source) {

                    }

                    @Override
                    public void onTraceByALY(JSONObject _jo, String event, HashMap<String, String> _map) {

                    }

                    @Override
                    public void logPayment(String orderId, String skuId, String price) {

                    }

                    @Override
                    public void onAFLogPayment(Context context, Map<String, Object> paramMap) {

                    }
                });
            }
            return "";
        } else if (command.startsWith("pay_")) {
            //pay - 支付相关
            if (command.equals("pay_query_skuids")) {
                JSPay.querySkuIDs(param);
            } else if (command.equals("pay_get_skuid_price")) {
                // The price text from JSPay is returned to the caller unchanged.
                return JSPay.getPriceBySkuID(param);
            } else if (command.equals("pay_buy_product")) {
                LibLog.i("pay buy product");
                try {
                    // Missing keys become empty strings through optString. Invalid JSON throws
                    // before buyProduct, so no purchase starts and the caller still gets "".
                    JSONObject jo = new JSONObject(param);
                    String skuid = jo.optString("sku_id");
                    String orderid = jo.optString("order_id");
                    String source = jo.optString("source");
                    String pid = jo.optString("pid");
                    String extParams = jo.optString("ext_log");
                    JSPay.buyProduct(skuid, orderid, source, pid, extParams);
                } catch (Exception e) {
                }
            } else if (command.equals("pay_consume")) {
                JSPay.consumeAsync(param);
            } else if (command.equals("pay_reply")) {
                JSPay.replyShop(param);
            } else if (command.equals("pay_reply_verify_end")) {
                JSPay.replyVerifyEnd(param);
            } else if (command.equals("pay_verify_check")) {
                // Returns whatever checkUnverifyOrderId reports, as text.
                return JSPay.checkUnverifyOrderId();
            }
            return "";
        } else if (command.startsWith("sound_")) {
            //声音相关
            if (command.equals("sound_feedback")) {
                try {
                    Vibrator vibrator = (Vibrator) CocosActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    // On a device without a vibrator the command returns an empty string at once.
                    if (!vibrator.hasVibrator()) {
                        return "";
                    }

                    // These defaults survive when param is null or is not valid JSON, and mil
                    // also when it has no "mil".
                    long mil = 1000l;
                    int amp = -1;
                    int way = 1; // defWay
                    if (param != null) {
                        try {
                            JSONObject jo = new JSONObject(param);
                            // An absent "mil" keeps the default. Only negative values are replaced
                            // with 200.
                            mil = jo.optInt("mil", (int) mil);
                            if (mil < 0) {
                                mil = 200;
                            }

                            // optInt gives 0 when "amp" is absent, and 0 is mapped to -1, the
                            // platform's default amplitude. createOneShot throws for other values
                            // outside 1 to 255, and the outer catch prints that exception.
                            amp = jo.optInt("amp");
                            if (amp == 0) {
                                amp = -1;
                            }

                            // A valid JSON param without "way" sets way to 0, so a one-shot
                            // vibration runs; only way 1 selects the pattern.
                            way = jo.optInt("way");
                        } catch (Exception e) {

                        }
                    }

                    // With the default mil of 1000, milD is 500 and milS is 250, giving the
                    // pattern {100, 500, 50, 250, 50, 250}. A mil of 400 gives {100, 200, 50, 100,
                    // 50, 100}.
                    long milD = (long) (0.5 * mil);
                    long milS = (long) (0.25 * mil);
                    long[] pattern = {100, milD, 50, milS, 50, milS};
                    LibLog.i("sound_feedback mil:" + mil + ", amp:" + amp + ",way:" + way);
                    // VibrationEffect and these vibrate overloads need API 26, so older devices
                    // use the long[] and millisecond overloads below, which take no amplitude.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .build();
                        if (vibrator.hasAmplitudeControl()) {
                            if (way == 1) {
                                // Each timing in the pattern is paired with the amplitude at the
                                // same index, and a repeat index of -1 plays the waveform once.
                                vibrator.vibrate(VibrationEffect.createWaveform(pattern, new int[]{230, 230, 200, 200, 180, 180}, -1), audioAttributes);
                            } else {
                                // createOneShot throws for a zero duration, so a mil of 0 with a
                                // way other than 1 ends in the catch without vibrating.
                                vibrator.vibrate(VibrationEffect.createOneShot(mil, amp), audioAttributes);
                            }
                        } else {
                            if (way == 1) {
                                // Without amplitude control the timings alternate off and on,
                                // starting with a 100 ms pause, and the waveform plays once.
                                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1), audioAttributes);
                            } else {
                                vibrator.vibrate(VibrationEffect.createOneShot(mil, amp), audioAttributes);
                            }
                        }
                    } else {
                        if (way == 1) {
                            vibrator.vibrate(pattern, -1, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
                        } else {
                            vibrator.vibrate(mil);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (command.equals("sound_is_pad")) {
                // Tablet detection is reported as the text "1" or "0".
                boolean isPad = DeviceInfoUtils.isPad(CocosActivity.getContext());
                if (isPad) {
                    return "1";
                } else {
                    return "0";
                }
            }
            return "";
        } else if (command.startsWith("login_")) {
            //登录相关
            if (command.equals("login_succuss")) {
                LibLog.i("==================login_succuss================== msg = " + param);
                // JSGameFbsMsg.onCreate runs before param is parsed, so it runs even when param is
                // empty or invalid.
                JSGameFbsMsg.onCreate(CocosActivity.getContext());

                if (!TextUtils.isEmpty(param)) {
                    try {
                        JSONObject jo = new JSONObject(param);
                        String userid = jo.optString("uid");
                        // The uid is stored before loginSuccess is called. Only the two account
                        // modes named here call loginSuccess; other types only record the uid.
                        GameSupportLib.setUid(userid);
                        int loginType = jo.optInt("type");
                        if (loginType == JSGameAccount.ACCOUNT_MODE_FACEBOOK || loginType == JSGameAccount.ACCOUNT_MODE_GOOGLEPLAY) {
                            JSGameLogin.loginSuccess(loginType);
                        }
                    } catch (JSONException e) {
                    }
                }

                // loginFinished and then JSPay.onResume run on every login_succuss call, including
                // when param is empty or parsing failed.
                JSGameLogin.loginFinished();

                JSPay.onResume();
            } else if (command.equals("login_out")) {
                // The login state is cleared first, and the log delegate is notified after it.
                JSGameLogin.logout();
                JSLogDelegate.onLoginout();
            } else if (command.equals("login_fb_in")) {
                JSGameLogin.loginFBNow(CocosActivity.getContext());
            }

            return "";
        } else if (command.startsWith("logevent_")) {
            //日志相关
            if ("logevent_disable_ta".equals(command)) {
                JSThinkData.setDisableReport(true);
            } else if ("logevent_is_test_user".equals(command)) {
                // Only "1" marks a test user, and setIsTestUser is called here with true only.
                if (param != null && param.equals("1")) {
                    JSThinkData.setIsTestUser(true);
                }
            } else if ("logevent_exp".equals(command)) { //记录异常
                JSThinkData.traceJSException(param, "");
            } else if ("logevent_set_hot_version".equals(command)) {
                JSThinkData.setHotVersion(param);
            } else {
                // Any other logevent_ command is forwarded with its full name as the event, but
                // only when param is non-empty; commands with an empty param are dropped.
                if (!TextUtils.isEmpty(param)) {
                    JSLogDelegate.onLogEventTrace(CocosActivity.getContext(), command, param);
                }
            }

            return "";
        } else if (command.equals("print_lua")) {//打印lua
            if (!TextUtils.isEmpty(param)) {
                LibLog.i(param);
            }
            return "";
        } else if (command.equals("show_toast_tip")) {
            // Toasts appear only when debug logging is on and the context is a CocosActivity. They
            // are posted through runOnUiThread because Toast.show needs a thread with a Looper.
            if (LibLog.canDebugLog() && !TextUtils.isEmpty(param)) {
                Context context = CocosActivity.getContext();
                if (context instanceof CocosActivity) {
                    ((CocosActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(CocosActivity.getContext(), param, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else if (command.equals("open_wireless_setting")) {//打开无线设置界面
            LibUtils.openWireLessSettingUI(CocosActivity.getContext());
        } else if (command.equals("post_email")) {
            // Mail composition runs on the calling thread and its errors stay inside postEmail;
            // this branch then returns "".
            postEmail(param);
        } else if (command.equals("gl_must_block_pause")) {
        }

        return "";
    }

    private static RunWrapper runWrapper;

    /**
     * Builds a support email from the JSON in param and hands it to LibUtils.postEmail. An empty
     * param does nothing. Any exception, including a missing "address" key from getString, is
     * printed and swallowed, and no email is sent.
     */
    private static void postEmail(final String param) {
        try {
            if (!TextUtils.isEmpty(param)) {
                JSONObject jn = new JSONObject(param);

                String address = jn.getString("address");
                String subject = jn.optString("title");

                Context context = CocosActivity.getContext();

                // Without a title, the subject is built from app name, uid and version. For
                // example, name "Slots", uid "42", version name "1.2" and code 12 give
                // "Slots_Android_UID_42_V1.2_12".
                if (TextUtils.isEmpty(subject)) {
                    String gameName = DeviceInfoUtils.getAppName(context);
                    // An empty app name is replaced with a fixed fallback name, so the subject
                    // never starts with an underscore.
                    if (TextUtils.isEmpty(gameName)) {
                        gameName = "Grand Cash";
                    }
                    String uid = jn.optString("uid");
                    if (TextUtils.isEmpty(uid)) {
                        uid = "";
                    }
                    subject = gameName + "_Android_UID_" + uid + "_V" + DeviceInfoUtils.getVersionName(context) + "_" + DeviceInfoUtils.getVersionCode(context);
                }

                // The body lists one key:value pair per line, mixing device data read here with
                // values from param. Keys missing from param appear with empty values.
                StringBuilder body = new StringBuilder();
                body.append("package:" + DeviceInfoUtils.getPackageName(context)).append("\n");
                body.append("game version:" + "V" + DeviceInfoUtils.getVersionName(context) + "_" + DeviceInfoUtils.getVersionCode(context)).append("\n");
                body.append("user level:" + jn.optString("user_level")).append("\n");
                body.append("coins:" + jn.optString("coins")).append("\n");
                body.append("timezone:" + DeviceInfoUtils.getTz()).append("\n");
                body.append("model:" + DeviceInfoUtils.getModel()).append("\n");
                body.append("brand:" + DeviceInfoUtils.getBrand()).append("\n");
                body.append("sdk:" + DeviceInfoUtils.getOsVersion()).append("\n");
                body.append("language:" + DeviceInfoUtils.getLanguage(context)).append("\n");
                body.append("total_memory:" + DeviceInfoUtils.getTotalMemory(context)).append("\n");
                body.append("avail_memory:" + DeviceInfoUtils.getAvailMemory(context)).append("\n");
                body.append("screen:" + DeviceInfoUtils.getScreenSize(context)).append("\n");
                body.append("os version:" + DeviceInfoUtils.getOsVersionName()).append("\n");
                body.append("platform:" + "android").append("\n");
                body.append("user_id:" + jn.optString("uid")).append("\n");
                body.append("theme_id:" + jn.optString("theme_id")).append("\n");
                body.append("----------------------------------------\n");

                String vip = jn.optString("vip");
                // Only a vip value of exactly "1" adds the bracketed club tag to the message
                // prompt.
                if (vip != null && vip.equals("1")) {
                    body.append("Your message:\u3010Join Club!\u3011\n");
                } else {
                    body.append("Your message:\n");
                }

                LibUtils.postEmail(context, address, subject, body.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
