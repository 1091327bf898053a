package com.game.sdk.firebase;

import android.content.Context;

/**
 * Every method here has an empty body, so calls have no effect and initialized stays false.
 */
public class JSGameGoogleServiceManager {

	private static boolean initialized = false;

	// fcm接口
	protected static JSGameFcmMsgInterface fcmListener = null;

	public static void setUid(String uid, Context context) {
	}

	private static void initGoogleService(Context context) {
	}
	
	public static void logTrackBack(String key, String subKey) {
	}

    public static void setDMAContent(final Context context, boolean agree) {

    }

	public static void onCreate(Context context, JSGameFcmMsgInterface fcmListener) {

	}

	public static void onResume(Context context) {

	}
}
