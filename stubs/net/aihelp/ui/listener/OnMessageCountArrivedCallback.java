/*
 * Stand-in for the AIHelp customer-support SDK's unread-count callback (the SDK is served only as
 * an AAR for Gradle builds): only the member the project implements.
 */
package net.aihelp.ui.listener;

/** Told the unread support-message count each time polling sees it change. */
public interface OnMessageCountArrivedCallback {
    /** Called on the polling thread with the current unread count. */
    void onMessageCountArrived(int count);
}
