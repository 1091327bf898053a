/*
 * Tests JSGameLogin's Facebook path, login type 2. The helper starts the login and checks that
 * LoginActivity was started for a result. It then builds that screen from the same intent, clicks
 * a button and passes the screen's result code and data back through onActivityResult. The
 * callback's outcomes are recorded as strings of type, result and token or code.
 */
package com.game.sdk.third;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.login.LoginActivity;
import com.game.sdk.JSGameLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Facebook login through JSGameLogin against the sign-in stand-in: the game's Activity starts the
 * sign-in screen, and its result comes back through onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class JSGameFBLoginSdkTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new CopyOnWriteArrayList<>();

    private final JSGameLoginSdkCallback callback = new JSGameLoginSdkCallback() {
        @Override
        public void onLoginSuccess(int loginType, String token) {
            results.add(loginType + " ok " + token);
        }

        @Override
        public void onLoginFailed(int loginType, int ret) {
            results.add(loginType + " failed " + ret);
        }
    };

    /**
     * Logging out after each test keeps a signed-in state from carrying into the next.
     */
    @After
    public void logOut() {
        JSGameLogin.logout();
    }

    /** Logs in and taps button 1 (Log in) or 2 (Cancel) on the sign-in screen; returns its result data. */
    private Intent signIn(int button) {
        JSGameLogin.loginThirdSDK(game, 2, callback);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
        Intent data = shadowOf(screen).getResultIntent();
        // Hands back the request code from the original start together with the screen's result,
        // as the framework would.
        JSGameLogin.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), data);
        return data;
    }

    @Test
    public void aSignInGivesTheNewToken() {
        Intent data = signIn(1);

        // Success reports the token the screen put in EXTRA_TOKEN.
        assertEquals(List.of("2 ok " + data.getStringExtra(LoginActivity.EXTRA_TOKEN)), results);
    }

    @Test
    public void aCancelledSignInFailsWith2001() {
        signIn(2);

        // A cancel maps to failure code 2001.
        assertEquals(List.of("2 failed 2001"), results);
    }

    @Test
    public void aSignInErrorFailsWith2002() {
        JSGameLogin.loginThirdSDK(game, 2, callback);
        int requestCode = shadowOf(game).getNextStartedActivityForResult().requestCode;
        // No screen is built here. A RESULT_CANCELED that carries EXTRA_ERROR is expected to map
        // to 2002, unlike a plain cancel's 2001.
        JSGameLogin.onActivityResult(requestCode, Activity.RESULT_CANCELED,
                new Intent().putExtra(LoginActivity.EXTRA_ERROR, "Network unreachable"));

        assertEquals(List.of("2 failed 2002"), results);
    }
}
