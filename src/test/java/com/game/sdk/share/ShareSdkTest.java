/*
 * Tests the two share paths against apps registered in Robolectric's package manager. The system
 * share must build a chooser whose main intent and initial intents each target one non-android app
 * and carry the link as text. The Messenger share needs com.facebook.orca installed. With it, a
 * fb-messenger URI is opened; without it, the script is told through the listener.
 */
package com.game.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.game.sdk.JSInvokeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The system and Messenger shares, against the apps Robolectric's package manager is given. */
@RunWith(RobolectricTestRunner.class)
public class ShareSdkTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowPackageManager packages = shadowOf(activity.getPackageManager());
    private final List<String> messages = new CopyOnWriteArrayList<>();

    /**
     * Each listener call is stored as the field and data joined by a space, so empty data leaves a
     * trailing space, as in "messenger_not_install ".
     */
    private final JSInvokeListener listener = new JSInvokeListener() {
        @Override
        public void doInvokeMessageToLua(String field, String data) {
            messages.add(field + " " + data);
        }

        @Override
        public String getPlayerId() {
            return "42";
        }
    };

    /**
     * Registers the package as a plain-text ACTION_SEND handler, so it is returned when the
     * package manager is queried for such handlers.
     */
    private void addTextSharer(String packageName) {
        Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        packages.addResolveInfoForIntent(send, info);
    }

    @Test
    public void theSystemShareOffersEachNonAndroidAppWithItsPackageAndTheLink() {
        addTextSharer("com.whatsapp");
        // This one is expected to be left out of the targets as an android app.
        addTextSharer("com.android.mms");
        addTextSharer("org.telegram.messenger");
        JSGameSystemShareSdk.getInstance().init(activity, listener);

        JSGameSystemShareSdk.getInstance().share(activity, "https://game.example/invite?c=7");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<Intent> offered = new ArrayList<>();
        // The first target is the chooser's EXTRA_INTENT and the rest come from
        // EXTRA_INITIAL_INTENTS. Together they must be whatsapp then telegram, in the order they
        // were registered.
        offered.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        for (Parcelable initial : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            offered.add((Intent) initial);
        }
        List<String> targets = new ArrayList<>();
        for (Intent share : offered) {
            assertEquals("https://game.example/invite?c=7", share.getStringExtra(Intent.EXTRA_TEXT));
            targets.add(share.getPackage());
        }
        assertEquals(List.of("com.whatsapp", "org.telegram.messenger"), targets);
    }

    @Test
    public void theMessengerShareOpensMessengerWithTheWholeLink() {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        packages.installPackage(messenger);
        JSGameFacebookShareSdk.getInstance().initSdk(activity, listener);

        JSGameFacebookShareSdk.getInstance().share("{\"shareType\":0,\"shareUrl\":\"https://game.example/i?a=1&b=2#top\"}");

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("fb-messenger", opened.getData().getScheme());
        // The whole share URL, with its own query and fragment, must come back intact from
        // getQueryParameter, so it has to be encoded inside the fb-messenger URI.
        assertEquals("https://game.example/i?a=1&b=2#top", opened.getData().getQueryParameter("link"));
        // A successful share sends nothing to the script.
        assertEquals(List.of(), messages);
    }

    @Test
    public void withoutMessengerTheScriptIsToldItIsNotInstalled() {
        JSGameFacebookShareSdk.getInstance().initSdk(activity, listener);

        JSGameFacebookShareSdk.getInstance().share("{\"shareType\":0,\"shareUrl\":\"https://game.example/i\"}");

        assertEquals(List.of("messenger_not_install "), messages);
        // Nothing is started when Messenger is missing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
