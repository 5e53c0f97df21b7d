package com.welvelin.dpns.client.android;

/**
 * A callback that ignores its result.
 */
public abstract class VoidCallback implements ResultCallback {
    /**
     * final, so subclasses never see the result, only that the request succeeded.
     */
    @Override
    public final void onSuccess(Object result) {
        execute();
    }

    /**
     * Called when a request was executed successfully.
     */
    public abstract void execute();
}
