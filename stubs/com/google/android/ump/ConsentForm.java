/*
 * Stand-in for Google UMP's ConsentForm (the User Messaging Platform ships only as an AAR): only
 * its dismissed listener, which UserMessagingPlatform.loadAndShowConsentFormIfRequired calls.
 */
package com.google.android.ump;

import androidx.annotation.Nullable;

/** A consent form; here only the listener told when it is dismissed. */
public interface ConsentForm {

    /** Called when the form is closed (or was not needed); formError is null unless it failed. */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
