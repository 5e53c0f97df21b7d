/* Stand-in for the Tune attribution SDK (not served): called members only. */
package com.tune.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tune.ITune;
import com.tune.Tune;

/** Counts a session each time the app comes to the foreground. */
public class TuneActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int started;

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            ITune tune = Tune.getInstance();
            if (tune != null) {
                tune.measureSession();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started = Math.max(0, started - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
