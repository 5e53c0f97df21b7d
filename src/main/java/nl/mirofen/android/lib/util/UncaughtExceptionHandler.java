package nl.mirofen.android.lib.util;

/**
 * Hands exceptions that nothing caught to a listener, such as the application.
 */
public class UncaughtExceptionHandler {

    public interface Listener {
        void handleException(Throwable exception);
    }
}
