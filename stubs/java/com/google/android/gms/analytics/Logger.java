/* Stand-in for Google (Universal) Analytics of play-services-analytics: called members only. */
package com.google.android.gms.analytics;

/**
 * The analytics log level; hits are written to the log at VERBOSE.
 */
public class Logger {
    public interface LogLevel {
        int VERBOSE = 0;
        int INFO = 1;
        int WARNING = 2;
        int ERROR = 3;
    }

    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    boolean isVerbose() {
        return logLevel == LogLevel.VERBOSE;
    }
}
