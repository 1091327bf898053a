package com.game.sdk.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * The app's FCM service: a new token and each message's data (as JSON text) go to the listener
 * that JSGameGoogleServiceManager.onCreate keeps; they are dropped while none is kept.
 */
public class JSGameFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onNewToken(String token) {
		JSGameFcmMsgInterface listener = JSGameGoogleServiceManager.fcmListener;
		if (listener != null) {
			listener.sendToken(token);
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		JSGameFcmMsgInterface listener = JSGameGoogleServiceManager.fcmListener;
		if (listener != null) {
			listener.call(new JSONObject(message.getData()).toString());
		}
	}
}
