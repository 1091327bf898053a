/*
 * Stand-in for Google UMP's ConsentInformation (the User Messaging Platform ships only as an AAR):
 * the consent state is kept in SharedPreferences instead of coming from Google's servers. An update
 * turns an UNKNOWN status into NOT_REQUIRED; a form is required only when the status is REQUIRED,
 * which tests and the example set with the static setConsentStatus. canRequestAds follows the
 * status (NOT_REQUIRED or OBTAINED).
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** The app's consent status and whether ads may be requested. */
public class ConsentInformation {

    /** The values getConsentStatus returns. */
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    /** Called when the consent information was updated. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Called when the consent information could not be updated. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final String PREFS = "ump_stand_in";
    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        this.prefs = prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stand-in hook: sets the kept status, e.g. REQUIRED to say that a consent form is required. */
    public static void setConsentStatus(Context context, int status) {
        prefs(context).edit().putInt(KEY_STATUS, status).apply();
    }

    /** Reads the kept state (UNKNOWN becomes NOT_REQUIRED) and reports success; fails without an Activity. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        if (activity == null) {
            failureListener.onConsentInfoUpdateFailure(new FormError(1, "No Activity to request consent information with"));
            return;
        }
        if (getConsentStatus() == ConsentStatus.UNKNOWN) {
            prefs.edit().putInt(KEY_STATUS, ConsentStatus.NOT_REQUIRED).apply();
        }
        System.out.println("[UMP] consent info updated: status=" + getConsentStatus()
                + " underAge=" + params.isTagForUnderAgeOfConsent());
        successListener.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    /** Either answer on the form means consent was obtained; the answer is printed. */
    void recordAnswer(boolean consentGiven) {
        prefs.edit().putInt(KEY_STATUS, ConsentStatus.OBTAINED).apply();
        System.out.println("[UMP] consent form answered: consent=" + consentGiven);
    }
}
