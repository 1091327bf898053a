/*
 * Stand-in for Google Play's in-app review factory (Google Play is a store service, not rebuilt):
 * only the member the project calls.
 */
package com.google.android.play.core.review;

import android.content.Context;

import androidx.annotation.NonNull;

/** Makes the ReviewManager stand-in. */
public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    @NonNull
    public static ReviewManager create(@NonNull Context context) {
        return new ReviewManager();
    }
}
