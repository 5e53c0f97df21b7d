/*
 * Declares four logging calls: debug, info, and error with or without a throwable.
 */
package gigya.logging;

/**
 * Where GigyaLogger writes its lines.
 */
public interface LogSink {
    void d(String tag, String message);

    void i(String tag, String message);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}
