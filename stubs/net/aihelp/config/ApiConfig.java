/*
 * Stand-in for the AIHelp customer-support SDK's v4 show config (the SDK is served only as an AAR
 * for Gradle builds): the builder members the project calls, and the getters the stand-in's
 * AIHelpSupport.show reads.
 */
package net.aihelp.config;

/** What AIHelpSupport.show(ApiConfig) opens: an entrance and an optional welcome message. */
public final class ApiConfig {
    private final String entranceId;
    private final String welcomeMessage;

    private ApiConfig(Builder builder) {
        entranceId = builder.entranceId;
        welcomeMessage = builder.welcomeMessage;
    }

    public String getEntranceId() {
        return entranceId;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    /** Collects the entrance id and welcome message. */
    public static final class Builder {
        private String entranceId;
        private String welcomeMessage;

        public Builder setEntranceId(String entranceId) {
            this.entranceId = entranceId;
            return this;
        }

        public Builder setWelcomeMessage(String welcomeMessage) {
            this.welcomeMessage = welcomeMessage;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
