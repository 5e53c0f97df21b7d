package com.welvelin.dpns.client.android;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the client's background tasks one after another on a single thread, so a task never
 * overtakes one that was handed in before it. Callbacks are called on that thread.
 */
class TaskExecutor {
    private static TaskExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DPNS tasks");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * Runs the task and reports its result, or the exception it threw, to the callback, if any.
     */
    <T> void executeTask(DpnsBackgroundTask<T> task, ResultCallback<? super T> callback) {
        executor.execute(() -> {
            T result;
            try {
                result = task.call();
            } catch (DPNSException | RuntimeException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Fetches the remote configuration first, then runs the action if there is no condition or the
     * condition holds. A failed fetch leaves the stored configuration in force and the action still
     * runs. The callback, if any, hears of the action's success or failure.
     */
    void executeTaskConditionallyAfterConfigUpdate(Context context, DPNSPreferencesBase preferences, Runnable action,
                                                    Callable<Boolean> condition, VoidCallback callback) {
        executor.execute(() -> {
            try {
                new ConfigurationFetchTask(context, preferences).call();
            } catch (DPNSException | RuntimeException e) {
                // the stored configuration stays in force
            }

            try {
                if (condition == null || Boolean.TRUE.equals(condition.call())) {
                    action.run();
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
                return;
            }
            if (callback != null) {
                callback.execute();
            }
        });
    }
}
