/*
 * Ties inbox refreshing to activity visibility. Each start enqueues a periodic worker tagged
 * PNS-Inbox-Message-Work, each resume triggers an immediate staleness check, and each stop cancels
 * every work request carrying that tag.
 */
package com.welvelin.dpns.client.android;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

public class InboxLifecycleCallbacks extends ActivityCallbacks {

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // enqueue is not unique, so several starts add several requests; the shared tag lets the
        // stop handler cancel them all at once.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(DPNSInboxMessageWorker.class, 15L, TimingConstants.defaultTimeUnit)
                .addTag("PNS-Inbox-Message-Work")
                .build();
        WorkManager.getInstance(activity).enqueue(request);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        new InboxUpdateChecker(activity).refreshIfStale(true);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        WorkManager.getInstance(activity).cancelAllWorkByTag("PNS-Inbox-Message-Work");
    }
}
