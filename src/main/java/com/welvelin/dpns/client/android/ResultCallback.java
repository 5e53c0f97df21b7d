package com.welvelin.dpns.client.android;

/**
 * Callback interface providing notifications for success and failure of calls
 * expected to return results.
 *
 * @param <ResultType> The expected result type
 */
interface ResultCallback<ResultType> {

    /**
     * A callback method which is called if requested operation completes successfully.
     */
    void onSuccess(ResultType result);

    /**
     * A callback method which is called if requested operation fails.
     *
     * @param e the exception thrown by the failing request
     */
    void onFailure(Throwable e);
}
