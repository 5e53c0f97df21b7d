package com.welvelin.dpns.client.android;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * A base class for a task that can be called in a thread pool.
 */
abstract class DpnsBackgroundTask<ResultType> implements Callable<ResultType> {
    /**
     * Always the application context, so a queued task does not keep an Activity or other
     * short-lived context alive. The constructor argument must be non-null.
     */
    private final Context context;

    private final DPNSPreferencesBase preferences;

    /**
     * Constructs a DPNS background task.
     *
     * @param context     a context for accessing shared preferences etc., if calling subclass needs it.
     *                    Will hold a reference to the application context instead of the provided one.
     * @param preferences the preferences object to be used.
     */
    DpnsBackgroundTask(Context context, DPNSPreferencesBase preferences) {
        this.context = context.getApplicationContext();
        this.preferences = preferences;
    }

    Context getContext() {
        return context;
    }

    DPNSPreferencesBase getPreferences() {
        return preferences;
    }

    /**
     * Gets a descriptive name of the task. Used only for logging and debugging purposes.
     *
     * @return a human-readable task name.
     */
    protected abstract String getName();

    /**
     * Runs the task.
     *
     * @return the result of the operation.
     * @throws DPNSException if processing command fails.
     */
    @Override
    public abstract ResultType call()
            throws DPNSException;
}
