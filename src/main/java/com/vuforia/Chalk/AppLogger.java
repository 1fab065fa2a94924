/*
 * Sends every message to android.util.Log under one fixed tag. The long-named methods forward to
 * the short ones. warn and wtf call Log directly.
 */
package com.vuforia.Chalk;

import android.util.Log;

/**
 * The app's log. The short and the long names are the same levels.
 */
public final class AppLogger {
    private static final String TAG = "App";

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private AppLogger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void debug(String message) {
        d(message);
    }

    public static void info(String message) {
        i(message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        e(message);
    }

    public static void wtf(String message) {
        Log.wtf(TAG, message);
    }
}
