/*
 * Stand-in for the Facebook Android SDK's sign-in screen (Facebook sign-in is a sign-in service,
 * not rebuilt): a plain screen, built in code, with a "Log in" and a "Cancel" button. "Log in"
 * returns RESULT_OK with a new token for the install's user id; "Cancel" (or Back) returns
 * RESULT_CANCELED; a start without permissions returns an error extra. The host's manifest
 * declares it like any other Activity.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;
import java.util.UUID;

/** The sign-in screen LoginManager starts for a result. */
public class LoginActivity extends Activity {
    /** The request code LoginManager starts this screen with. */
    public static final int REQUEST_CODE = 0xFACE;
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_EXPIRES_AT = "com.facebook.login.EXPIRES_AT";
    public static final String EXTRA_ERROR = "com.facebook.login.ERROR";

    private static final String PREFS = "facebook_stand_in";
    private static final String KEY_USER_ID = "user_id";
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    static Intent newIntent(Context context, Collection<String> permissions) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.isEmpty()) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, "No permissions were requested"));
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Facebook sign-in\nPermissions: " + permissions);
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(v -> logIn());
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(title);
        layout.addView(logIn);
        layout.addView(cancel);
        setContentView(layout);
    }

    /** Signs in the install's user (made on first sign-in) with a new token. */
    private void logIn() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = String.valueOf(1_000_000_000L + new Random().nextInt(Integer.MAX_VALUE));
            prefs.edit().putString(KEY_USER_ID, userId).apply();
        }
        Intent data = new Intent()
                .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""))
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_EXPIRES_AT, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        setResult(RESULT_OK, data);
        finish();
    }
}
