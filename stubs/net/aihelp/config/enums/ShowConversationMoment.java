/*
 * Stand-in for the AIHelp customer-support SDK's FAQ conversation-entry setting (the SDK is served
 * only as an AAR for Gradle builds): only the constants the project uses.
 */
package net.aihelp.config.enums;

/** When an FAQ page offers the way into a conversation. */
public enum ShowConversationMoment {
    ALWAYS,
    NEVER,
    ONLY_IN_ANSWER_PAGE,
    AFTER_MARKING_UNHELPFUL
}
