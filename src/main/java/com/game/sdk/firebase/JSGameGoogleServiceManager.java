package com.game.sdk.firebase;

import android.content.Context;
import android.os.Bundle;

import com.game.core.lib.utils.LibLog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.EnumMap;
import java.util.Map;

/**
 * Firebase for the game: onCreate initializes Firebase and hands the FCM token to the listener
 * (JSGameFirebaseMessagingService forwards later tokens and messages to it); the user id, consent
 * and track-back events go to Firebase Analytics.
 */
public class JSGameGoogleServiceManager {

	private static volatile boolean initialized = false;

	// fcm接口: receives the FCM token and messages, kept by onCreate
	protected static volatile JSGameFcmMsgInterface fcmListener = null;

	// application context kept by onCreate, for logTrackBack, which gets none
	private static Context appContext;

	// token last handed to fcmListener, so onResume only hands a changed one
	private static String sentToken;

	public static void setUid(String uid, Context context) {
		Context ctx = context != null ? context : appContext;
		if (ctx == null) {
			LibLog.w("Firebase setUid before any context: " + uid);
			return;
		}
		FirebaseAnalytics.getInstance(ctx).setUserId(uid);
	}

	private static void initGoogleService(Context context) {
		FirebaseApp.initializeApp(context);
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		initialized = true;
	}

	/** Logs key as a Firebase Analytics event with subKey as its "sub_key"; dropped before onCreate. */
	public static void logTrackBack(String key, String subKey) {
		if (!initialized) {
			LibLog.w("Firebase logTrackBack before init: " + key);
			return;
		}
		Bundle params = new Bundle();
		params.putString("sub_key", subKey);
		FirebaseAnalytics.getInstance(appContext).logEvent(key, params);
	}

	/** Grants (agree) or denies the four Firebase consent types. */
    public static void setDMAContent(final Context context, boolean agree) {
        FirebaseAnalytics.ConsentStatus status = agree ? FirebaseAnalytics.ConsentStatus.GRANTED
                : FirebaseAnalytics.ConsentStatus.DENIED;
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent =
                new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        for (FirebaseAnalytics.ConsentType type : FirebaseAnalytics.ConsentType.values()) {
            consent.put(type, status);
        }
        FirebaseAnalytics.getInstance(context).setConsent(consent);
    }

	/** Keeps the listener, initializes Firebase and hands it the FCM token. */
	public static void onCreate(Context context, JSGameFcmMsgInterface fcmListener) {
		JSGameGoogleServiceManager.fcmListener = fcmListener;
		initGoogleService(context);
		sendToken(true);
	}

	/** Re-fetches the token once initialized and hands it over if it changed. */
	public static void onResume(Context context) {
		if (initialized) {
			sendToken(false);
		}
	}

	/** Hands the token to fcmListener: always, or only when it differs from the one handed last. */
	private static synchronized void sendToken(boolean always) {
		String token = FirebaseMessaging.getInstance().getToken();
		JSGameFcmMsgInterface listener = fcmListener;
		if (listener != null && token != null && (always || !token.equals(sentToken))) {
			sentToken = token;
			listener.sendToken(token);
		}
	}
}
