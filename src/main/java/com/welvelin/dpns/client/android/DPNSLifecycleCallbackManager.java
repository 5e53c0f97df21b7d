/*
 * Keeps one shared manager that remembers the current activity and forwards lifecycle events to
 * registered ActivityCallbacks. Activity created and started events store the activity, and a
 * destroyed event drops it only if it is the one held. The three methods annotated with
 * OnLifecycleEvent replay resume, start and stop events to every registered callback with that
 * stored activity. If no activity is held, or it has been garbage collected, those events are
 * dropped.
 */
package com.welvelin.dpns.client.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Keep
class DPNSLifecycleCallbackManager extends ActivityCallbacks implements LifecycleObserver {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still get one
     * instance.
     */
    private static DPNSLifecycleCallbackManager instance;
    private List<ActivityCallbacks> callbacks = new ArrayList<>();

    /**
     * Weak, so holding the activity here does not keep it from being garbage collected.
     */
    private WeakReference<Activity> contextWeakReference;

    private DPNSLifecycleCallbackManager() {}

    synchronized static DPNSLifecycleCallbackManager getInstance() {
        if (instance == null) {
            instance = new DPNSLifecycleCallbackManager();
        }

        return instance;
    }

    /**
     * Runs under the instance lock, so a registration made during notification waits until the
     * loop ends and cannot modify the list mid-iteration.
     */
    private synchronized void notifyCallbacks(CallbackNotifier notifier) {
        if (contextWeakReference != null) {
            Activity activity = contextWeakReference.get();
            if (activity != null && !callbacks.isEmpty()) {
                for (ActivityCallbacks callback : callbacks) {
                    notifier.notifyCallback(activity, callback);
                }
            }
        }
    }

    private synchronized void updateActivityReference(Activity activity) {
        if (contextWeakReference != null) {
            // The old reference is cleared before it is replaced, and passing null leaves no
            // activity held.
            contextWeakReference.clear();
        }

        if (activity != null) {
            contextWeakReference = new WeakReference<>(activity);
        } else {
            contextWeakReference = null;
        }
    }

    /**
     * Duplicates are not filtered, so a callback added twice is notified twice per event.
     */
    synchronized void addDPNSLifecycleCallback(ActivityCallbacks callback) {
        callbacks.add(callback);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle instanceBundle) {
        updateActivityReference(activity);
    }

    /**
     * A destroyed activity clears the reference only when it is the one currently held.
     */
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Checking and clearing under one lock keeps a concurrent start from being undone; the
        // nested synchronized call re-enters the same lock.
        synchronized (this) {
            if (contextWeakReference != null && contextWeakReference.get() == activity) {
                updateActivityReference(null);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onActivityResumed() {
        notifyCallbacks((activity, callback) -> callback.onActivityResumed(activity));
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        updateActivityReference(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppBackground() {
        // An ON_STOP event reaches callbacks as onActivityStopped.
        notifyCallbacks((activity, callback) -> callback.onActivityStopped(activity));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppForeground() {
        // An ON_START event reaches callbacks as onActivityStarted.
        notifyCallbacks((activity, callback) -> callback.onActivityStarted(activity));
    }

    private interface CallbackNotifier {
        void notifyCallback(Activity activity, ActivityCallbacks callback);
    }
}
