/*
 * Stand-in for Firebase Messaging's FirebaseMessaging (Firebase ships only as AARs): the token is
 * made once per install and kept in SharedPreferences of the default FirebaseApp's context; the
 * static deliver hands a message to an app's FirebaseMessagingService, as FCM would.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/** Firebase Cloud Messaging: the install's registration token. */
public class FirebaseMessaging {
    private static final String PREFS = "firebase_messaging_stand_in";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging instance;

    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Throws IllegalStateException while the default FirebaseApp is not initialized. */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /** The install's token, made on first use and kept. */
    public synchronized String getToken() {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
            System.out.println("[FirebaseMessaging] new token " + token);
        }
        return token;
    }

    /** Stand-in hook: hands message to service's onMessageReceived, as an arriving FCM message would. */
    public static void deliver(FirebaseMessagingService service, RemoteMessage message) {
        System.out.println("[FirebaseMessaging] deliver " + message.getData() + " to " + service.getClass().getName());
        service.onMessageReceived(message);
    }
}
