/*
 * One-method callback, plus the delay the lifecycle manager waits before replying.
 */
package nl.zallevel.player.player;

public interface LifecycleCallback<T> {
    int CALLBACK_TIME_MS = 1000;
    void response(T response);
}
