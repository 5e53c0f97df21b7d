/*
 * Callbacks taking a tag and a message at info, warning and error levels.
 */
package krux.callback;

public interface EventListener {

    void logInfo(String tag, String message);

    void logWarning(String tag, String message);

    void logError(String tag, String message);
}
