package com.game.sdk.firebase;

/**
 * This plain class has no members and extends no Firebase service class.
 */
public class JSGameFirebaseMessagingService {
}
