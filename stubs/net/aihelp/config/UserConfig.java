/*
 * Stand-in for the AIHelp customer-support SDK's user config (the SDK is served only as an AAR for
 * Gradle builds): the builder members the project calls, and the user id for the stand-in's
 * support screen; the tags and custom data are accepted and not used.
 */
package net.aihelp.config;

/** The player as the support service knows them. */
public final class UserConfig {
    private final String userId;

    private UserConfig(Builder builder) {
        userId = builder.userId;
    }

    public String getUserId() {
        return userId;
    }

    /** Collects the user fields; each setter returns the builder for chaining. */
    public static final class Builder {
        private String userId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            return this;
        }

        public Builder setCustomData(String customData) {
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
