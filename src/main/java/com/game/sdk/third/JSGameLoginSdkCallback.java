package com.game.sdk.third;

/**
 * 第三方登录 回调
 */
public interface JSGameLoginSdkCallback {

    /**
     * 登录成功 回调
     * @param loginType 登录方式
     * @param token 第三方登录 token
     */
    void onLoginSuccess(int loginType, String token);

    /**
     * 登录失败 回调
     * @param loginType 登录方式
     * @param ret 失败码
     */
    void onLoginFailed(int loginType, int ret);
}
