/*
 * Stand-in for the AIHelp customer-support SDK's init callback (the SDK is served only as an AAR
 * for Gradle builds): only the member the project implements.
 */
package net.aihelp.ui.listener;

/** Told once whether AIHelp init succeeded, with a message when it did not. */
public interface OnAIHelpInitializedCallback {
    /** Called with the init result; error is null on success. */
    void onAIHelpInitialized(boolean success, String error);
}
