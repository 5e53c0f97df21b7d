package com.cxense.cxensesdk;

/**
 * Result callback of an SDK request.
 */
public interface n_2<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
