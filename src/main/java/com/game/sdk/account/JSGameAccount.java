/*
 * Integer constants for the login modes (1 to 4) and for the Facebook login error codes (2001 to
 * 2004).
 */
package com.game.sdk.account;

public class JSGameAccount {

	// 游客登录/本地登录/GUEST登录
	public static final int ACCOUNT_MODE_GUEST = 1;
	//FACEBOOK登录
	public static final int ACCOUNT_MODE_FACEBOOK = 2;
	//GOOGLE PLAY登录
	public static final int ACCOUNT_MODE_GOOGLEPLAY = 3;
	//APPLE登录
	public static final int ACCOUNT_MODE_APPLE = 4;

	public static final int LOGIN_ERROR_FACEBOOK_LOGIN_CANCEL = 2001;
	public static final int LOGIN_ERROR_FACEBOOK_LOGIN_ERROR = 2002;
	public static final int LOGIN_ERROR_FACEBOOK_LOGIN_DIFFERENT_USER = 2003;
	public static final int LOGIN_ERROR_FACEBOOK_LOGIN_VALIDATING_ACCESS_TOKEN = 2004;
	
}
