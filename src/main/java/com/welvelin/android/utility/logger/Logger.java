/*
 * Sends every line to the Android log under one tag. ERROR goes to Log.e and INFO to Log.i, with
 * no switch to silence either. logException does the same but attaches the exception's stack
 * trace.
 */
package com.welvelin.android.utility.logger;

import android.util.Log;

/**
 * Writes the log lines of the utility packages to the Android log.
 */
public final class Logger {

    private static final String TAG = "Welvelin";

    public enum LogType {
        INFO,
        ERROR
    }

    private Logger() {
    }

    public static void log(LogType type, String message) {
        if (type == LogType.ERROR) {
            Log.e(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }

    public static void logException(LogType type, String message, Exception exception) {
        if (type == LogType.ERROR) {
            Log.e(TAG, message, exception);
        } else {
            Log.i(TAG, message, exception);
        }
    }
}
