package com.cxense.cxensesdk;

/**
 * Result callback of an SDK request.
 */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
