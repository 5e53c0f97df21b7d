/*
 * Writes tagged log lines to the Firebase Crashlytics log, each in the form "<level>/<tag>:
 * <msg>". Error, info and warning lines are written only while LOG_ENABLED is true, and debug
 * lines only while DEBUG is true. Both short error methods delegate to the three-argument
 * logError, which also records any throwable and prints its stack trace; logDebug delegates to d.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsLogger {
    public static final void logError(java.lang.String tag, java.lang.String msg) {
        CrashlyticsLogger.logError(tag, msg, null);
    }

    /**
     * For example, tag "Net" and msg "timeout" give the line "E/Net: timeout".
     */
    public static final void logError(java.lang.String tag, java.lang.String msg, java.lang.Throwable err) {
        if (AppConfig.LOG_ENABLED == true) {
            FirebaseCrashlytics crashlytics;
            StringBuilder builder;
            crashlytics = FirebaseCrashlytics.getInstance();
            builder = new java.lang.StringBuilder();
            builder = builder.append("E/");
            builder = builder.append(tag);
            builder = builder.append(": ");
            builder = builder.append(msg);
            crashlytics.log(builder.toString());

            // Records the throwable as a non-fatal report in addition to the text line, so the
            // report also carries its stack.
            if (err != null) {
                crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(err);
            }
        }
        // This check sits outside the LOG_ENABLED gate, so the stack trace is printed even when
        // Crashlytics logging is off.
        if (err != null) {
            err.printStackTrace();
        }
    }

    /**
     * Same format as errors, with the "I/" prefix; nothing is recorded besides the line.
     */
    public static final void logInfo(java.lang.String tag, java.lang.String msg) {
        if (AppConfig.LOG_ENABLED == true) {
            FirebaseCrashlytics crashlytics;
            StringBuilder builder;
            crashlytics = FirebaseCrashlytics.getInstance();
            builder = new java.lang.StringBuilder();
            builder = builder.append("I/");
            builder = builder.append(tag);
            builder = builder.append(": ");
            builder = builder.append(msg);
            crashlytics.log(builder.toString());
        }
    }

    /**
     * Same format again, with the "W/" prefix.
     */
    public static final void logWarning(java.lang.String tag, java.lang.String msg) {
        if (AppConfig.LOG_ENABLED == true) {
            FirebaseCrashlytics crashlytics;
            StringBuilder builder;
            crashlytics = FirebaseCrashlytics.getInstance();
            builder = new java.lang.StringBuilder();
            builder = builder.append("W/");
            builder = builder.append(tag);
            builder = builder.append(": ");
            builder = builder.append(msg);
            crashlytics.log(builder.toString());
        }
    }

    /**
     * Same as logError with a throwable: the line is logged and the exception recorded.
     */
    public static final void logException(java.lang.String tag, java.lang.String msg, java.lang.Throwable err) {
        CrashlyticsLogger.logError(tag, msg, err);
    }

    /**
     * Debug lines use the D/ prefix and reach the Crashlytics log only when DEBUG is set.
     */
    public static final void d(java.lang.String tag, java.lang.String msg) {
        if (AppConfig.DEBUG == true) {
            FirebaseCrashlytics.getInstance().log("D/" + tag + ": " + msg);
        }
    }

    public static final void logDebug(java.lang.String msg) {
        // The empty tag yields lines such as "D/: msg".
        CrashlyticsLogger.d("", msg);
    }
}
