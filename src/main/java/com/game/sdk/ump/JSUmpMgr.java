/*
 * Runs the Google User Messaging Platform consent flow for a host activity and reports the result
 * through a static callback. doInitUmp stores the activity in a weak reference and then calls
 * requestConsent. requestConsent asks UMP to update the consent information; on success it loads
 * and shows the consent form if one is required. When the form is dismissed, the callback gets
 * onFail if there was a form error, or onSuccess if ads can be requested. A failed update also
 * goes to onFail. The activity reference and the callback are static, so each call to doInitUmp
 * replaces the activity for all later requests.
 */
package com.game.sdk.ump;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;

public class JSUmpMgr {

    private static final String TAG = "UMP_Test";
    private static WeakReference<Activity> activityRef;
    private static DMAResultCallback dmaCallback;

    public static void doInitUmp(Activity act) {
        // instanceof is false for null, so a null activity already returns here.
        if(act instanceof Activity == false) {
            return;
        }
        if(act == null)
        {
            return;
        }
        // The activity must be saved before requestConsent, because requestConsent reads it back
        // from activityRef.
        saveActivity(act);
        requestConsent();
    }

    public static void doInitUmp(Activity act, DMAResultCallback callback) {
        if(act instanceof Activity == false) {
            return;
        }
        if(act == null)
        {
            return;
        }
        saveActivity(act);
        // A null callback keeps the one registered by an earlier call, so results still reach it.
        if(callback != null)
            dmaCallback = callback;
        requestConsent();
    }
    private static void requestConsent() {
        // If the activity has already been garbage collected, nothing is requested and no callback
        // fires.
        final Activity act = activityRef.get();
        if(act == null)
        {
            return;
        }
        // The request marks the user as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(act);
        consentInformation.requestConsentInfoUpdate(
                act,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                act,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(@Nullable FormError loadAndShowError) {
                                        // The form error takes precedence over the ads check. With
                                        // no error and canRequestAds false, neither onSuccess nor
                                        // onFail is called.
                                        if (loadAndShowError != null) {
                                            if(dmaCallback != null) dmaCallback.onFail(loadAndShowError.getErrorCode(), loadAndShowError.getMessage());
                                        } else if(consentInformation.canRequestAds()){
                                            if(dmaCallback != null) dmaCallback.onSuccess(true, consentInformation.getConsentStatus());
                                        }
                                    }
                                }
                        );
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError requestConsentError) {
                        if(dmaCallback != null){
                            dmaCallback.onFail(requestConsentError.getErrorCode(), requestConsentError.getMessage());
                        }
                    }
                });
    }
    private static void saveActivity(Activity act) {
        // Clearing the old reference before replacing it means no stale activity can be read
        // through it.
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = new WeakReference<>(act);
    }

    /**
     * Receives the consent outcome. Here onSuccess is only ever called with canRequestAds set to
     * true, together with the UMP consent status.
     */
    public interface DMAResultCallback
    {
        void onSuccess(boolean canRequestAds, int consentStatus);

        void onFail(int code, String error);
    }
}
