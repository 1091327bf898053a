/*
 * Builds a share chooser for a plain-text URL from the apps that accept text ACTION_SEND. A
 * double-checked singleton holds the listener set by init, which notifyShareFailed uses to send
 * share_failed with a code. share queries the matching activities and drops those whose package
 * name contains "android". It builds one package-targeted intent for each remaining entry, then
 * shows the first as the chooser's target and the rest as initial intents. share reports an empty
 * list or a missing activity only by logging.
 */
package com.game.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.util.Log;

import com.game.sdk.JSInvokeListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JSGameSystemShareSdk {
    private static final String TAG = "SystemShareSdk :";
    private static JSGameSystemShareSdk instance;
    private JSInvokeListener listener;
    protected static final String shareFailed = "share_failed";

    private JSGameSystemShareSdk() {}

    /**
     * MATCH_ALL asks for every matching activity, not just default ones. An app with several
     * text-share activities therefore appears once per activity, and the loop below can produce
     * more than one intent for the same package.
     */
    private List<ResolveInfo> queryShareActivities(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
    }

    /**
     * Wraps errorCode in a JSON object under the key code and sends it as share_failed; with no
     * listener, nothing is sent.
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

    /**
     * The second null check, made inside the class lock, ensures that concurrent first calls end
     * up sharing one object.
     */
    public static JSGameSystemShareSdk getInstance() {
        if (null == instance) {
            synchronized (JSGameSystemShareSdk.class) {
                if (null == instance) {
                    instance = new JSGameSystemShareSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Only the listener is kept; the activity argument is not stored.
     */
    public void init(Activity activity, JSInvokeListener listener) {
        Log.i(TAG, "initListener");
        this.listener = listener;
    }


    public void share(Context context, String url) {
        List<ResolveInfo> list = this.queryShareActivities(context);
        Log.i(TAG, "getShareApps | size == " + list.size());
        if (list.size() > 0) {
            Intent intent = null;
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo resolveInfo : list) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                Log.i(TAG, "packageName before == " + activityInfo.packageName);
                // The filter is a plain substring test on the package name, so for example
                // com.android.x is skipped, as is any other name that contains android.
                if (activityInfo.packageName.contains("android")) {
                    continue;
                }

                Log.i(TAG, "packageName after == " + activityInfo.packageName);

                // Each intent carries the url as EXTRA_TEXT and targets the resolved app's package.
                // The list size is the number of apps that passed the filter.
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage(activityInfo.packageName);
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intent.setType("text/plain");
                targetedShareIntents.add(intent);
            }
            Log.i(TAG, "targetedShareIntents size ==== " + targetedShareIntents.size());
            // At least one intent is needed because remove(0) takes the first as the chooser's
            // primary target; with three filtered apps, one becomes the target and the other two
            // go into EXTRA_INITIAL_INTENTS.
            if (targetedShareIntents.size() > 0) {
                // Then show a list
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择分享");
                if (null == chooserIntent) {
                    Log.i(TAG, "分享失败");
                    return;
                }
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                try {
                    // An ActivityNotFoundException here is only logged, and no failure event
                    // reaches the listener.
                    context.startActivity(chooserIntent);
                } catch (ActivityNotFoundException ex) {
                    Log.i(TAG, "找不到该分享应用组件");
                }
            } else {
                Log.i(TAG, "找不到可分享的应用组件");
            }
        } else {
            Log.i(TAG, "没有可分享的应用组件");
        }
    }
}
