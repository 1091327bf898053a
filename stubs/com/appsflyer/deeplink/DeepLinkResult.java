/*
 * Stand-in for the AppsFlyer Android SDK's DeepLinkResult (the SDK ships only as an AAR): a status
 * and, when FOUND, the deep link.
 */
package com.appsflyer.deeplink;

/** The outcome of looking for a deep link at start. */
public class DeepLinkResult {

    /** Whether a deep link was found. */
    public enum Status {
        FOUND,
        NOT_FOUND
    }

    private final DeepLink deepLink;
    private final Status status;

    public DeepLinkResult(DeepLink deepLink, Status status) {
        this.deepLink = deepLink;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /** The deep link, or null unless the status is FOUND. */
    public DeepLink getDeepLink() {
        return deepLink;
    }

    @Override
    public String toString() {
        return "DeepLinkResult{status=" + status + ", deepLink=" + deepLink + "}";
    }
}
