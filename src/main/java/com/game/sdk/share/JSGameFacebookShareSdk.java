/*
 * Shares a link through Facebook Messenger at the request of game script and reports problems back
 * to script through a JSInvokeListener. A lazily created singleton holds the Activity and
 * listener, and initSdk must set both before share runs. share uses the Activity both to look up
 * the Messenger package and to start the share intent. share parses a JSON string, acts only on
 * shareType 0, and opens a Messenger deep link that carries the encoded URL. A missing Messenger
 * sends its own event, while a failed canShow check or bad JSON sends share_failed with a code.
 */
package com.game.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.game.sdk.JSInvokeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JSGameFacebookShareSdk {

    private static final String TAG = "FaceBookShareSdk :";
    /**
     * getInstance creates this on first use without any locking.
     */
    private static JSGameFacebookShareSdk instance;
    private Activity activity = null;
    private JSInvokeListener listener;

    /**
     * Event names and codes sent to script; share_failed events carry one of the code strings
     * inside a JSON object under the key code.
     */
    protected static final String messengerNotInstall = "messenger_not_install";
    protected static final String shareFailed = "share_failed";
    protected static final String messengerDialogNotCanShow = "messenger_dialog_not_can_show";
    protected static final String jsonParseError = "json_parse_error";


    /**
     * activity must already be set by initSdk, because it is dereferenced outside the try.
     * getPackageInfo throws when the package is absent; that exception is caught, and the result
     * stays false.
     */
    private boolean isMessengerInstalled() {
        final PackageManager packageManager = activity.getPackageManager();
        boolean result = false;
        try {
            result = packageManager.getPackageInfo("com.facebook.orca", 0) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void notifyMessengerNotInstalled() {
        if (listener != null) {
            listener.doInvokeMessageToLua(messengerNotInstall, "");
        }
    }

    /**
     * With no listener, the failure is dropped without any message.
     */
    private void notifyShareFailed(String errorCode) {
        try {
            JSONObject object = new JSONObject();
            object.put("code", errorCode);
            if (null != listener) {
                listener.doInvokeMessageToLua(shareFailed, object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSGameFacebookShareSdk getInstance() {

        if (instance == null) {
            instance = new JSGameFacebookShareSdk();
        }
        return instance;

    }

    /**
     * 初始化 SDK
     *
     * @param activity 用于启动分享页面的 Activity
     * @param listener invoke lua listener
     */
    public void initSdk(Activity activity, JSInvokeListener listener) {
        Log.i(TAG, "initSdk");
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * 通过 Facebook messenger 分享链接
     *
     * @param shareInfo shareType(分享类型)
     *                  shareUrl(分享链接)
     */
    public void share(String shareInfo) {
        //检查是否安装Facebook messenger
        if (!isMessengerInstalled()) {
            Log.i(TAG, "fb share | not install messenger");
            notifyMessengerNotInstalled();
            return;
        }
        Log.i(TAG, "share shareInfo = " + shareInfo);
        try {
            JSONObject object = new JSONObject(shareInfo);
            // getInt and getString throw JSONException when a key is missing or has the wrong
            // type, which leads to the json_parse_error event below.
            int shareType = object.getInt("shareType");
            String shareUrl = object.getString("shareUrl");
            // 只支持分享URL LINK 类型
            if (shareType == 0) {
                Uri uri = Uri.parse(shareUrl);
                Log.i(TAG, "url = " + uri.toString());
                // canShow only gates the share. The share itself is a deep-link intent with
                // shareUrl URL-encoded into its link parameter.
                if (MessageDialog.canShow(ShareLinkContent.class)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("fb-messenger://share/?link=" + Uri.encode(shareUrl)));
                    activity.startActivity(intent);
                } else {
                    notifyShareFailed(messengerDialogNotCanShow);
                }
            }
        } catch (JSONException e) {
            notifyShareFailed(jsonParseError);
            e.printStackTrace();
        }
    }
}
