package app.config.http;

/**
 * Receives the result of an app configuration call, such as the version check, on the main thread.
 */
public interface AppConfigListener<T> {
    void onResult(T result);
}
