/*
 * Tests JSUmpMgr.doInitUmp, which reports to a DMAResultCallback. It gives either success, with
 * whether ads may be requested and the consent status, or failure, with a code.
 * ConsentInformation.setConsentStatus sets the status the consent check sees. A required form is
 * an AlertDialog, answered by clicking its positive button.
 */
package com.game.sdk.ump;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.google.android.ump.ConsentInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The consent flow against the UMP stand-in, whose kept status says whether a form is required. */
@RunWith(RobolectricTestRunner.class)
public class JSUmpMgrTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new CopyOnWriteArrayList<>();

    private final JSUmpMgr.DMAResultCallback callback = new JSUmpMgr.DMAResultCallback() {
        @Override
        public void onSuccess(boolean canRequestAds, int status) {
            results.add("success " + canRequestAds + " " + status);
        }

        @Override
        public void onFail(int code, String error) {
            results.add("fail " + code);
        }
    };

    @Test
    public void whereConsentIsNotRequiredAdsMayBeRequestedAtOnce() {
        JSUmpMgr.doInitUmp(activity, callback);

        // With the default status no form is shown, and success with NOT_REQUIRED arrives before
        // doInitUmp returns.
        assertEquals(List.of("success true " + ConsentInformation.ConsentStatus.NOT_REQUIRED), results);
    }

    @Test
    public void aRequiredFormIsShownAndItsAnswerGivesConsent() {
        ConsentInformation.setConsentStatus(activity, ConsentInformation.ConsentStatus.REQUIRED);

        JSUmpMgr.doInitUmp(activity, callback);
        // Running the posted main-thread work shows the form. No result may arrive before the form
        // is answered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), results);
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again delivers the result that follows the click, now with status OBTAINED.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("success true " + ConsentInformation.ConsentStatus.OBTAINED), results);
    }

    @Test
    public void aFormThatCannotBeShownFails() {
        ConsentInformation.setConsentStatus(activity, ConsentInformation.ConsentStatus.REQUIRED);
        // A finishing activity cannot show the form, so init reports failure code 1 and no
        // success.
        activity.finish();

        JSUmpMgr.doInitUmp(activity, callback);

        assertEquals(List.of("fail 1"), results);
    }
}
