package com.valrovel.helpers;

import android.app.Activity;

/**
 * Tracks the current activity of the app.
 */
public interface ActivityTracker {
    /**
     * Receives activity lifecycle callbacks so the current activity can be tracked.
     */
    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityResumed(Activity activity);
}
