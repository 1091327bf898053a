/*
 * Receives FCM traffic: sendToken gets a registration token, and call gets a message's data as
 * JSON text.
 */
package com.game.sdk.firebase;

/**
 * 用来解决FCM消息的一个接口
 */
public interface JSGameFcmMsgInterface {
    void sendToken(String token);
    void call(String data);
}
