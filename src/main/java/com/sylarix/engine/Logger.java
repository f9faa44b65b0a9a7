/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.sylarix.engine;

import android.util.Log;

public class Logger {
    private static final String TAG = "Engine";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }
}
