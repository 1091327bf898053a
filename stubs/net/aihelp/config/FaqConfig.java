/*
 * Stand-in for the AIHelp customer-support SDK's FAQ config (the SDK is served only as an AAR for
 * Gradle builds): only the builder members the project calls.
 */
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

/** Holder of the FAQ config builder; the project builds no FaqConfig itself. */
public final class FaqConfig {

    /** Collects the FAQ settings; each setter returns the builder for chaining. */
    public static final class Builder {
        private ShowConversationMoment showConversationMoment;
        private ConversationConfig conversationConfig;

        public Builder setShowConversationMoment(ShowConversationMoment moment) {
            this.showConversationMoment = moment;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig config) {
            this.conversationConfig = config;
            return this;
        }
    }
}
