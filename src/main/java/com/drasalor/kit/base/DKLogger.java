package com.drasalor.kit.base;

import android.util.Log;

/**
 * The kit's log. Errors and warnings always go to the Android log under the tag "DPGKit"; info and
 * debug lines only while ConsentHolder.verbose is set.
 */
public final class DKLogger {

    private static final String TAG = "DPGKit";

    public enum LogType {
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    private DKLogger() {
    }

    public static void log(LogType type, String message) {
        log(type, message, null);
    }

    public static void log(LogType type, String message, Throwable throwable) {
        switch (type) {
            case ERROR:
                Log.e(TAG, String.valueOf(message), throwable);
                break;
            case WARNING:
                Log.w(TAG, String.valueOf(message), throwable);
                break;
            case INFO:
                if (ConsentHolder.verbose) {
                    Log.i(TAG, String.valueOf(message), throwable);
                }
                break;
            default:
                if (ConsentHolder.verbose) {
                    Log.d(TAG, String.valueOf(message), throwable);
                }
                break;
        }
    }

    public static void logException(LogType type, String message, Throwable throwable) {
        log(type, message, throwable);
    }
}
