/*
 * Stand-in for Google Play's in-app review token (Google Play is a store service, not rebuilt): an
 * opaque value with no members the project calls.
 */
package com.google.android.play.core.review;

/** What requestReviewFlow hands back and launchReviewFlow takes. */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
