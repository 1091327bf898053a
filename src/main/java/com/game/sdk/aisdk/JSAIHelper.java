/*
 * Bridges JSON messages from the game to the AIHelp customer-support SDK. init parses the app key,
 * domain, app id and language, then registers a callback that sets inited. Every other method
 * except updateUserInfo returns early until that flag is set. showFAQInV4 and showConInV4 open the
 * support UI for an entrance id, and the FAQ, conversation and operation methods turn codes in the
 * message into AIHelp config builders. startUnreadMessageCount forwards unread counts to Lua, and
 * updateUserInfo sends the user id, tags, tracking ids and push token; most methods catch
 * exceptions and drop or print them.
 */
package com.game.sdk.aisdk;

import android.content.Context;
import android.text.TextUtils;

import com.game.core.lib.utils.DeviceInfoUtils;
import com.game.core.lib.utils.LibLog;
import com.game.core.module.IJSInvokeListener;
import com.game.sdk.logsdk.JSKRSdk;
import com.game.sdk.logsdk.JSThinkData;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.OperationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import org.json.JSONObject;

public class JSAIHelper {
    /**
     * Set by the AIHelp init callback whether init succeeded or failed, so it means the callback
     * has run, not that the SDK works; it stays false if init threw before registering the
     * callback.
     */
    public static boolean inited = false;

    /**
     * Guards startUnreadMessageCount so polling starts only once; nothing in this class clears it.
     */
    public static boolean startUnreadThread=false;

    public static void init(Context context,String message){
        try {
            // message must be a JSON object; a malformed string throws here and the empty catch
            // drops it, leaving inited unchanged.
            JSONObject json=new JSONObject(message);
            String appKey = json.optString("app_key");
            String domain = json.optString("domain");
            String appId = json.optString("app_id");
            // The key is "lan"; optString gives "" when it is missing, so the language falls back
            // to English.
            String lang = json.optString("lan");
            if(TextUtils.isEmpty(lang)){
                lang = "en";
            }
            AIHelpSupport.init(context, appKey, domain, appId, lang);
            // The callback is registered after init is called, and inited becomes true only once
            // AIHelp invokes it.
            AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                @Override
                public void onAIHelpInitialized(boolean success, String error) {
                    inited = true;
                    if (success) {
                        LibLog.i("AIHelper SDK init success");
                    } else {
                        LibLog.i("AIHelper SDK init failed" + (error == null ? "" : error));
                    }
                }
            });
        }catch (Exception ex){

        }
    }

    /**
     * Forwards to AIHelpSupport.resetUserInfo only once inited is set; exceptions are dropped.
     */
    public static void resetUserInfo(){
        try {
            if(!inited){
                return;
            }
            AIHelpSupport.resetUserInfo();
        }catch (Exception ex){

        }
    }

    /**
     * 构建faq配置(不展示)
     */
    public static void showFQA(String message){
        try {
            if(!inited){
                return;
            }
            JSONObject json=new JSONObject(message);
            // optString yields "" for a missing key, which matches none of the codes below, so the
            // moment stays ALWAYS. Codes "1" to "4" pick ALWAYS, NEVER, ONLY_IN_ANSWER_PAGE and
            // AFTER_MARKING_UNHELPFUL.
            String moment_code = json.optString("moment");
            ShowConversationMoment moment = ShowConversationMoment.ALWAYS;
            if(moment_code == null){
                moment_code = "1";
            }
            if(moment_code.equals("1")){
                moment = ShowConversationMoment.ALWAYS;
            }else if(moment_code.equals("2")){
                moment = ShowConversationMoment.NEVER;
            }else if(moment_code.equals("3")){
                moment = ShowConversationMoment.ONLY_IN_ANSWER_PAGE;
            }else if(moment_code.equals("4")){
                moment = ShowConversationMoment.AFTER_MARKING_UNHELPFUL;
            }

            FaqConfig.Builder faq = new FaqConfig.Builder();
            faq.setShowConversationMoment(moment);


            // support "2" means human support and "1" bot support; any other value leaves intent
            // null, and no conversation config is attached to the FAQ builder.
            String support_type = json.optString("support");
            ConversationIntent intent = null;
            if(support_type != null && support_type.equals("2")){
                intent = ConversationIntent.HUMAN_SUPPORT;
            }else if(support_type != null && support_type.equals("1")){
                intent = ConversationIntent.BOT_SUPPORT;
            }

            if(intent != null) {
                String wecome = json.optString("welcom");
                // Only an "always" value of "1" turns on the human-support button in the bot page;
                // an empty welcom leaves the welcome message unset.
                String always_bot_code = json.optString("always");
                if (always_bot_code == null) {
                    always_bot_code = "";
                }
                ConversationConfig.Builder conversation_build = new ConversationConfig.Builder();
                conversation_build.setAlwaysShowHumanSupportButtonInBotPage(always_bot_code.equals("1"));
                conversation_build.setConversationIntent(intent);
                if (!TextUtils.isEmpty(wecome)) {
                    conversation_build.setWelcomeMessage(wecome);
                }
                faq.setConversationConfig(conversation_build.build());
            }
        }catch (Exception ex){

        }
    }

    /**
     * 展示FAQ V4
     */
    public static void showFAQInV4(String message){
        try {
            if(!inited){
                return;
            }
            JSONObject json=new JSONObject(message);
            // The key here is "entranceId" in camel case, unlike the "entrance_id" read by
            // showConInV4.
            String entranceId = json.optString("entranceId");
            AIHelpSupport.show(entranceId);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }



    /**
     * 构建对话配置(不展示)
     */
    public static void showConversation(String message){
        try{
            if(!inited){
                return;
            }
            JSONObject json=new JSONObject(message);
            String support_type = json.optString("support");
            // Defaults to bot support, and only "2" switches to human support, whereas in showFQA
            // an unknown code yields no conversation config.
            ConversationIntent intent = ConversationIntent.BOT_SUPPORT;
            if(support_type != null && support_type.equals("2")){
                intent = ConversationIntent.HUMAN_SUPPORT;
            }

            String wecome = json.optString("welcom");
            String always_bot_code = json.optString("always");
            if(always_bot_code == null){
                always_bot_code = "";
            }
            ConversationConfig.Builder conversation_build = new ConversationConfig.Builder();
            conversation_build.setAlwaysShowHumanSupportButtonInBotPage(always_bot_code.equals("1"));
            conversation_build.setConversationIntent(intent);
            if (!TextUtils.isEmpty(wecome)) {
                conversation_build.setWelcomeMessage(wecome);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 展示对话界面V4
     */
    public static void showConInV4(String message){
        try{
            if(!inited){
                return;
            }
            JSONObject json=new JSONObject(message);
            // An empty or missing entrance_id shows nothing; otherwise the entrance id and an
            // optional welcome message go into an ApiConfig and the UI is opened.
            String entranceId = json.optString("entrance_id");
            if(entranceId != null && entranceId.length() > 0){
                String wecome = json.optString("welcom");
                ApiConfig.Builder builder=new ApiConfig.Builder();
                builder.setEntranceId(entranceId);
                if (!TextUtils.isEmpty(wecome)) {
                    builder.setWelcomeMessage(wecome);
                }
                AIHelpSupport.show(builder.build());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 构建运营页配置(不展示)
     */
    public static void showOperation(String message){
        try {
            if(!inited){
                return;
            }
            JSONObject json=new JSONObject(message);
            int index = 0;
            // A missing index gives "", which is not "0", so it selects Integer.MAX_VALUE; only
            // "0" selects index 0. For example, {"index":"0"} gives 0 and {"index":"2"} gives
            // MAX_VALUE.
            String index_code = json.optString("index");
            if(index_code == null || index_code.equals("0")){
                index = 0;
            }else{
                index = Integer.MAX_VALUE;
            }
            OperationConfig.Builder operation_config = new OperationConfig.Builder();
            // The title, welcome and button settings apply only to the MAX_VALUE selection; index
            // 0 sets just the index.
            if(index != 0) {

                String title = json.optString("title");
                String wecome = json.optString("welcom");
                String always_bot_code = json.optString("always");
                if(always_bot_code == null){
                    always_bot_code = "";
                }

                operation_config.setSelectIndex(index);

                //设置会话内容(在选中index为maxvalue时)
                operation_config.setConversationTitle(title);
                // Unlike the other builders in this class, this one sets the welcome message even
                // when it is empty.
                operation_config.setConversationConfig(new ConversationConfig.Builder()
                        .setAlwaysShowHumanSupportButtonInBotPage(always_bot_code.equals("1"))
                        .setWelcomeMessage(wecome)
                        .build());

            }else{
                operation_config.setSelectIndex(index);
            }
        }catch (Exception ex){

        }
    }

    /**
     * 监听机器客服未读消息条数
     */
    public static void startUnreadMessageCount(final IJSInvokeListener listener) {
        // Requires inited. startUnreadThread turns every call after the first start into a no-op,
        // so only the listener passed first receives counts.
        if(!inited || startUnreadThread){
            return;
        }
        startUnreadThread = true;
        AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
            @Override
            public void onMessageCountArrived(int count) {
                // Each count is wrapped as {"count":n}, so 3 becomes {"count":3}, and sent to Lua
                // under LUA_FUNC_AIHELP_UNREAD_MSGS; with a null listener, counts are ignored.
                if(listener != null){
                    try {
                        JSONObject json = new JSONObject();
                        json.put("count", count);
                        String message = json.toString();
                        listener.doInvokeMessageToLua(IJSInvokeListener.LUA_FUNC_AIHELP_UNREAD_MSGS, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public static void updateUserInfo(String message){
        try {
            // Runs whether or not inited is set; the flag is only logged.
            LibLog.i("AIHelpSupport updateUserInfo inited: " + inited);
            LibLog.i("AIHelpSupport updateUserInfo: " + message);
            JSONObject json=new JSONObject(message);
            String user_id=json.optString("uid");
            String user_tag=json.optString("tags");

            // A missing uid arrives here as "", since optString returns "" rather than null, and
            // is sent as the user id.
            if(user_id != null){
                UserConfig.Builder userBuilder=new UserConfig.Builder();
                userBuilder.setUserId(user_id);
                if(user_tag != null){
                    userBuilder.setUserTags(user_tag);
                }
                // The custom data is JSON text holding aly_token (the ALY user id from JSKRSdk),
                // gaid and the JSThinkData distinct id; a null token or gaid becomes "" so those
                // keys are present.
                String gaid = DeviceInfoUtils.getGaid(null);
                if(gaid == null){
                    gaid = "";
                }
                String aly_token = JSKRSdk.getUserId();
                if(aly_token == null){
                    aly_token = "";
                }
                JSONObject jsonAffParam = new JSONObject();
                jsonAffParam.put("aly_token", aly_token);
                jsonAffParam.put("gaid", gaid);
                jsonAffParam.put("distinct_id", JSThinkData.getTADistinctId());
                userBuilder.setCustomData(jsonAffParam.toString());

                // The push token is registered as a Firebase token before the user update, and
                // only when it is non-empty.
                String push_token = json.optString("push_token");
                if(push_token != null && !push_token.equals("")){
                    AIHelpSupport.setPushTokenAndPlatform(push_token, PushPlatform.FIREBASE);
                    LibLog.i("AIHelpSupport updateUserInfo setPushToken: " + push_token);
                }

                AIHelpSupport.updateUserInfo(userBuilder.build());
            }
        }catch (Exception ex){

        }
    }
}
