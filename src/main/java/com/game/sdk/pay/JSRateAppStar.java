package com.game.sdk.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.game.core.lib.utils.LibLog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

/**
 * Sends the player to rate the game: this package's Google Play page, or Google Play's in-app
 * review flow (script commands "openGoogleStore" and "openRateApp").
 */
public class JSRateAppStar {
    private static final String TAG = "JSRateAppStar ";
    private static final String MARKET_DETAILS = "market://details?id=";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens this package's page in the Play Store app, or in a browser when no app handles
     * market: links.
     */
    public static void openGooglePlayAppStore(Context context) {
        if (context == null) {
            LibLog.w(TAG + "openGooglePlayAppStore: no context");
            return;
        }
        String packageName = context.getPackageName();
        try {
            context.startActivity(storeIntent(context, MARKET_DETAILS + packageName));
        } catch (ActivityNotFoundException ex) {
            LibLog.i(TAG + "no app for market:, opening the web page");
            try {
                context.startActivity(storeIntent(context, WEB_DETAILS + packageName));
            } catch (ActivityNotFoundException webEx) {
                LibLog.e(TAG + "no app can open the store page: " + webEx);
            }
        }
    }

    private static Intent storeIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Runs Google Play's in-app review flow over the activity; when the review request fails, the
     * Play Store page opens instead.
     */
    public static void openRateViewInApp(final Activity activity) {
        if (activity == null) {
            LibLog.w(TAG + "openRateViewInApp: no activity");
            return;
        }
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (!task.isSuccessful()) {
                    LibLog.w(TAG + "requestReviewFlow failed: " + task.getException());
                    openGooglePlayAppStore(activity);
                    return;
                }
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> flowTask) {
                        // The task says only that the flow ended, not whether the player rated.
                        LibLog.i(TAG + "review flow ended, successful: " + flowTask.isSuccessful());
                    }
                });
            }
        });
    }
}
