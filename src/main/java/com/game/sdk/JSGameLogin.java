/*
 * Keeps one static third-party login delegate, chosen by an integer mode, and routes login,
 * logout, teardown and activity results to it. Both loginSuccess and loginThirdSDK first destroy a
 * delegate whose mode differs and then build one from the factory if none is held. Only
 * loginThirdSDK then starts a login. logout and destroy both release the delegate. After either
 * one, the next mode-based call creates a fresh delegate.
 */
package com.game.sdk;

import android.content.Context;
import android.content.Intent;

import com.game.core.lib.utils.LibLog;
import com.game.sdk.third.JSGameLoginSdkCallback;
import com.game.sdk.third.JSGameLoginSdkDelegate;
import com.game.sdk.third.JSGameLoginSdkFactory;

public class JSGameLogin {

	/**
	 * The single active delegate. It is null until a mode-based call creates it and is set back to
	 * null by logout or destroy.
	 */
	private static JSGameLoginSdkDelegate loginDelegate;
	
	/**
	 * 
	 * 用于第三方SDK在AndroidManifest.xml里定义的activity需要调用的函数
	 */
	public static void onActivityCreate(final Context context) {

	}
	
	/**
	 * Makes the held delegate match the mode without starting a login, for example after a login
	 * that succeeded elsewhere.
	 */
	public static void loginSuccess(int mode){
		if(loginDelegate!=null&&!loginDelegate.isThis(mode)){
			loginDelegate.destroy();
			loginDelegate = null;
		}
		
		if (loginDelegate == null) {
			loginDelegate = JSGameLoginSdkFactory.newThirdSdkLoginDeleage(mode);
		}
	}
	
	public static void loginThirdSDK(final Context context, int mode, final JSGameLoginSdkCallback callback) {
		
		if(loginDelegate!=null&&!loginDelegate.isThis(mode)){
			loginDelegate.destroy();
			loginDelegate = null;
		}
		
		if (loginDelegate == null) {
			loginDelegate = JSGameLoginSdkFactory.newThirdSdkLoginDeleage(mode);
		}
	
		// Every call starts a login, even when the held delegate already matched the mode and was
		// reused.
		loginDelegate.login(context, callback);
		
	}
	
	public static void logout() {
		LibLog.i("call logout loginDelegate:"+loginDelegate);
		if(loginDelegate!=null){
			// Calls logout on the delegate rather than destroy, then drops the reference.
			loginDelegate.logout();
			loginDelegate = null;
		}
	}
	
	public static void destroy() {
		LibLog.i("call destroy set loginDelegate to null, "+loginDelegate);
		if(loginDelegate!=null){
			loginDelegate.destroy();
			loginDelegate = null;
		}
	}
	
	/**
	 * Does nothing when no delegate is held, so results that arrive after logout or destroy are
	 * ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		if(loginDelegate!=null){
			loginDelegate.onActivityResult(requestCode, resultCode, data);
		}
	}

}
