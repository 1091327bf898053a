/*
 * Stand-in for Google Play's in-app review manager (Google Play is a store service, not rebuilt):
 * only the members the project calls. No rating logic: the request answers with a ReviewInfo and
 * the launch shows a plain review screen.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.play.core.tasks.Task;

/** Requests and launches the in-app review flow against the stand-in review screen. */
public final class ReviewManager {
    ReviewManager() {
    }

    /** Completes at once with a ReviewInfo. */
    @NonNull
    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo());
    }

    /** Opens the plain review screen over the activity; the task completes once it is started. */
    @NonNull
    public Task<Void> launchReviewFlow(@NonNull Activity activity, @NonNull ReviewInfo reviewInfo) {
        if (reviewInfo == null) {
            return Task.forException(new IllegalArgumentException("no ReviewInfo"));
        }
        activity.startActivity(new Intent(activity, ReviewScreenActivity.class));
        return Task.forResult(null);
    }
}
