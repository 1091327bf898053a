/*
 * Stand-in for Google Play Core's Task (Google Play's in-app review is a store service, not
 * rebuilt): a task that is complete when made, with only the members the project calls and the two
 * factories the review stand-in uses.
 */
package com.google.android.play.core.tasks;

import androidx.annotation.NonNull;

/** The already-known outcome of a Play Core call: a result or an exception. */
public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A successful task holding result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    /** A failed task holding exception. */
    public static <T> Task<T> forException(@NonNull Exception exception) {
        return new Task<>(null, exception);
    }

    /** The task is already complete, so the listener is called at once, on this thread. */
    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; throws IllegalStateException wrapping the exception of a failed task. */
    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
