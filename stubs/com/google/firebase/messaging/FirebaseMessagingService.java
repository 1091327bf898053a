/*
 * Stand-in for Firebase Messaging's FirebaseMessagingService (Firebase ships only as AARs): the
 * service an app extends to receive new tokens and messages; FirebaseMessaging.deliver hands it
 * messages.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's FCM service: override onNewToken and onMessageReceived. */
public abstract class FirebaseMessagingService extends Service {

    /** Called with the install's token when a new one is made. */
    public void onNewToken(String token) {
    }

    /** Called with each message that arrives. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
