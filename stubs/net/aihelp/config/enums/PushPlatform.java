/*
 * Stand-in for the AIHelp customer-support SDK's push platform (the SDK is served only as an AAR
 * for Gradle builds): only the constant the project uses.
 */
package net.aihelp.config.enums;

/** The push service a push token belongs to. */
public enum PushPlatform {
    FIREBASE
}
