/* Stand-in for Firebase Crashlytics (a crash-report service that cannot be had here: the served SDK needs the
   maker's Google services project and firebase-sessions, which does not resolve): called members only. */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the log lines and the non-fatal exceptions the app reports in memory, the last 64 of
 * each, as the report of a crash would carry them. Nothing is sent.
 */
public class FirebaseCrashlytics {
    private static final int MAX_ENTRIES = 64;
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final List<String> logLines = new ArrayList<>();
    private final List<Throwable> nonFatals = new ArrayList<>();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void log(String message) {
        add(logLines, message);
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable != null) {
            add(nonFatals, throwable);
        }
    }

    private static <T> void add(List<T> list, T entry) {
        list.add(entry);
        if (list.size() > MAX_ENTRIES) {
            list.remove(0);
        }
    }
}
