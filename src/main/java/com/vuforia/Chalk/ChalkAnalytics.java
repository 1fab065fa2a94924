/*
 * Records analytics by writing each event, and each key=value property, as an info-level log line
 * under a fixed tag.
 */
package com.vuforia.Chalk;

import android.util.Log;

/**
 * The app's analytics events and properties, logged.
 */
public final class ChalkAnalytics {
    private static final String TAG = "Analytics";

    private ChalkAnalytics() {
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void setProperty(String key, String value) {
        Log.i(TAG, "property " + key + "=" + value);
    }
}
