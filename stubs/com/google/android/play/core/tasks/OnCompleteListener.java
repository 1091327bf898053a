/*
 * Stand-in for Google Play Core's task completion listener (Google Play's in-app review is a store
 * service, not rebuilt): only the member the project implements.
 */
package com.google.android.play.core.tasks;

import androidx.annotation.NonNull;

/** Told when a Task has completed, successfully or not. */
public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
