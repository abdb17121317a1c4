package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 tracker: nothing is sent anywhere, each hit is written to
 * the log.
 */
public class EasyTracker {

    private static final String TAG = "EasyTracker";

    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "start " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "stop " + activity.getClass().getName());
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, String.valueOf(params));
    }
}
