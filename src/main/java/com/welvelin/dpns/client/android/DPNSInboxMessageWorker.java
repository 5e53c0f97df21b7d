package com.welvelin.dpns.client.android;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * DPNS Inbox scheduled worker to update the message list
 * for this device.
 */
public class DPNSInboxMessageWorker extends Worker
{
    /**
     * Class constructor, requires only the application context and the defined work parameters.
     *
     * @param context The application context.
     * @param workerParams The work parameters.
     */
    public DPNSInboxMessageWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @Override
    public Result doWork()
    {
        // Create a new inbox checker
        InboxUpdateChecker checker = new InboxUpdateChecker(getApplicationContext());

        // Check for inbox updates.
        checker.refreshIfStale(false);

        // Always reports success, so WorkManager never retries this run.
        return Result.success();
    }
}
