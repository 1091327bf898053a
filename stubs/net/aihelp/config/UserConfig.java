/*
 * Stand-in for the AIHelp customer-support SDK's user config (the SDK is served only as an AAR for
 * Gradle builds): the builder members the project calls, and getters for the stand-in's support
 * screen and tests.
 */
package net.aihelp.config;

/** The player as the support service knows them: id, tags and a custom-data string. */
public final class UserConfig {
    private final String userId;
    private final String userTags;
    private final String customData;

    private UserConfig(Builder builder) {
        userId = builder.userId;
        userTags = builder.userTags;
        customData = builder.customData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserTags() {
        return userTags;
    }

    public String getCustomData() {
        return customData;
    }

    /** Collects the user fields; each setter returns the builder for chaining. */
    public static final class Builder {
        private String userId;
        private String userTags;
        private String customData;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
