/*
 * Stand-in for the AIHelp customer-support SDK's operation-page config (the SDK is served only as
 * an AAR for Gradle builds): only the builder members the project calls.
 */
package net.aihelp.config;

/** Holder of the operation-page config builder; the project builds no OperationConfig itself. */
public final class OperationConfig {

    /** Collects the operation-page settings; each setter returns the builder for chaining. */
    public static final class Builder {
        private int selectIndex;
        private String conversationTitle;
        private ConversationConfig conversationConfig;

        public Builder setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
            return this;
        }

        public Builder setConversationTitle(String conversationTitle) {
            this.conversationTitle = conversationTitle;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig config) {
            this.conversationConfig = config;
            return this;
        }
    }
}
