/*
 * Stand-in for the AIHelp customer-support SDK's conversation intent (the SDK is served only as an
 * AAR for Gradle builds): only the constants the project uses.
 */
package net.aihelp.config.enums;

/** Whether a conversation opens with the bot or with a human agent. */
public enum ConversationIntent {
    BOT_SUPPORT,
    HUMAN_SUPPORT
}
