/*
 * Stand-in for the AIHelp customer-support SDK's conversation config (the SDK is served only as an
 * AAR for Gradle builds): only the builder members the project calls.
 */
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

/** How a conversation opens: bot or human, the welcome message, and the human-support button. */
public final class ConversationConfig {
    private final boolean alwaysShowHumanSupportButtonInBotPage;
    private final ConversationIntent conversationIntent;
    private final String welcomeMessage;

    private ConversationConfig(Builder builder) {
        alwaysShowHumanSupportButtonInBotPage = builder.alwaysShowHumanSupportButtonInBotPage;
        conversationIntent = builder.conversationIntent;
        welcomeMessage = builder.welcomeMessage;
    }

    /** Collects the conversation settings; each setter returns the builder for chaining. */
    public static final class Builder {
        private boolean alwaysShowHumanSupportButtonInBotPage;
        private ConversationIntent conversationIntent;
        private String welcomeMessage;

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) {
            this.alwaysShowHumanSupportButtonInBotPage = show;
            return this;
        }

        public Builder setConversationIntent(ConversationIntent intent) {
            this.conversationIntent = intent;
            return this;
        }

        public Builder setWelcomeMessage(String welcomeMessage) {
            this.welcomeMessage = welcomeMessage;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(this);
        }
    }
}
