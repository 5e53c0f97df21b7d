/*
 * Implements LogSink by passing each call, with the same tag, message and throwable, straight to
 * the matching android.util.Log method at the same level.
 */
package gigya.logging;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class DefaultLogSink implements LogSink {
    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void i(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
