/*
 * Routes SDK log messages through a static LogSink under the tag "GigyaSDK", wrapping each one
 * with a class code, and drops every message while the enabled flag is false.
 */
package gigya.logging;

public class GigyaLogger {
    private static LogSink logger = new DefaultLogSink();
    /**
     * Every write method checks this first; it starts false.
     */
    private static boolean enabled = false;

    private static String formatMessage(String classCode, String message) {
        // Example: class code "AB" and message "hi" give "<<<AB *** hi>>>".
        return "<<<" + classCode + " *** " + message + ">>>";
    }

    public static void debug(String classCode, String message) {
        if (enabled) {
            logger.d("GigyaSDK", formatMessage(classCode, message));
        }
    }

    public static void error(String classCode, String message) {
        if (enabled) {
            logger.e("GigyaSDK", formatMessage(classCode, message));
        }
    }

    public static void errorWithThrowable(String classCode, String message, Throwable t) {
        if (enabled) {
            logger.e("GigyaSDK", formatMessage(classCode, message), t);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void info(String classCode, String message) {
        if (enabled) {
            logger.i("GigyaSDK", formatMessage(classCode, message));
        }
    }
}
