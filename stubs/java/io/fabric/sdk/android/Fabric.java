/* Stand-in for the Fabric SDK (not served): called members only. */
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {
    private static final Logger logger = new Logger();

    /** Writes to the Android log. */
    public static class Logger {
        public void e(String tag, String message) {
            Log.e(tag, message);
        }
    }

    /** The SDK's logger. */
    public static Logger b() {
        return logger;
    }
}
