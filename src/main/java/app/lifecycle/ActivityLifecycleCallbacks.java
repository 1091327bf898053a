/*
 * Callback contract for activity lifecycle events, where implementers receive the non-null
 * Activity involved in each event.
 */
package app.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface ActivityLifecycleCallbacks {

    void activityCreated(@NonNull Activity activity);

    void activityStarted(@NonNull Activity activity);

    void activityResumed(@NonNull Activity activity);

    void activityPaused(@NonNull Activity activity);

    void activityStopped(@NonNull Activity activity);

    void activityDestroyed(@NonNull Activity activity);

    void activityRestarted(@NonNull Activity activity);

    /**
     * Only the activity is passed, not whether focus was gained or lost.
     */
    void activityFocusChanged(@NonNull Activity activity);
}
