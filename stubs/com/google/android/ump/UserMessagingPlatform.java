/*
 * Stand-in for Google UMP's UserMessagingPlatform (the User Messaging Platform ships only as an
 * AAR): hands out the consent information and, when its status is REQUIRED, shows a plain consent
 * dialog whose answer is kept in that state.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/** Entry point of the consent flow. */
public class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    /** A view of the kept consent state (all state lives in SharedPreferences). */
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Shows the consent dialog only when the status is REQUIRED; the listener is called once the
     * dialog is answered, or at once (with no error) when no form is required.
     */
    public static void loadAndShowConsentFormIfRequired(final Activity activity,
                                                        final ConsentForm.OnConsentFormDismissedListener listener) {
        final ConsentInformation info = getConsentInformation(activity);
        if (info.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        if (activity.isFinishing()) {
            listener.onConsentFormDismissed(new FormError(1, "The activity is finishing; the consent form can't be shown"));
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app and its partners use your data to personalise ads and measure use. Do you consent?")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> {
                    info.recordAnswer(true);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (dialog, which) -> {
                    info.recordAnswer(false);
                    listener.onConsentFormDismissed(null);
                })
                .show());
    }
}
