/*
 * Queues delivery-statistics events in preferences and triggers their upload from one process-wide
 * tracker. recordEvent appends a status with a timestamp in seconds and schedules an immediate
 * sync; the timer task starts a sync task through the task executor, and a failed sync reschedules
 * itself with a jittered delay. Each scheduleSync cancels the previous timer, so a burst of events
 * collapses into one pending upload.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

class DeliveryStatisticsTracker
{
    private static DeliveryStatisticsTracker instance;
    /**
     * Base retry delay of 5000 ms.
     */
    private static final long delayMillis = TimeUnit.SECONDS.toMillis(5);
    /**
     * Holds the one pending timer; it is only changed under the instance lock, through
     * scheduleSync and cancelTimer.
     */
    private Timer timer;

    /**
     * Both a non-empty device secret and the sending flag are required; otherwise events are
     * dropped, not queued.
     */
    private boolean canSendStatistics(DPNSPreferencesBase storage)
    {
        if (TextUtils.isEmpty(storage.getDeviceSecret()))
        {
            return false;
        }

        if (!storage.isDeliveryStatisticsSendingEnabled())
        {
            return false;
        }

        return true;
    }

    private TimerTask createRetryTask(Context context, DPNSPreferencesBase storage)
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                sendStatistics(context, storage);
            }
        };
    }

    private ResultCallback<Void> createCallback(Context context, DPNSPreferencesBase storage)
    {
        return new ResultCallback<Void>()
        {
            @Override
            public void onSuccess(Void object)
            {
            }

            @Override
            public void onFailure(Throwable t)
            {
                scheduleSync(context, storage, true);
            }
        };
    }

    static synchronized DeliveryStatisticsTracker getInstance()
    {
        if (instance == null)
        {
            instance = new DeliveryStatisticsTracker();
        }

        return instance;
    }

    private synchronized void cancelTimer()
    {
        timer.cancel();
        timer = null;
    }

    /**
     * Read-modify-write of the stored list: the new status is appended to whatever is already
     * pending and the whole list is written back.
     */
    private void appendStatus(DPNSPreferencesBase storage, Long requestId, DPNSDeliveryStatisticsEvent event, long timestamp)
    {
        List<DPNSDeliveryStatisticsStatus> statuses = storage.getPendingDeliveryStatuses();
        statuses.add(new DPNSDeliveryStatisticsStatus(requestId, event, timestamp));

        storage.setPendingDeliveryStatuses(statuses);
    }

    private void sendStatistics(Context context, DPNSPreferencesBase storage)
    {
        DeliveryStatisticsSyncTask task = new DeliveryStatisticsSyncTask(context, storage);

        TaskExecutor.getInstance().executeTask(task, createCallback(context, storage));
    }

    /**
     * forceDelay chooses between running at once and waiting 5 to 14 seconds; a new Timer is
     * created each time because a cancelled Timer cannot schedule again.
     */
    synchronized void scheduleSync(Context context, DPNSPreferencesBase storage, boolean forceDelay)
    {
        if (timer != null)
        {
            cancelTimer();
        }

        long delay;

        if (forceDelay)
        {
            // Base delay plus up to nine seconds of random jitter
            Random random = new Random();
            // For example, nextInt(10) returning 3 gives 5000 + 3000 = 8000 ms.
            delay = delayMillis + TimeUnit.SECONDS.toMillis(random.nextInt(10));
        }
        else
        {
            delay = 0;
        }

        timer = new Timer();
        timer.schedule(createRetryTask(context, storage), delay);
    }

    public void recordEvent(Context context, DPNSPreferencesBase storage, Long requestId, DPNSDeliveryStatisticsEvent event)
    {
        if (!canSendStatistics(storage))
        {
            return;
        }

        // Stored in whole seconds, truncated: 12345 ms becomes 12.
        long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        appendStatus(storage, requestId, event, timestamp);
        scheduleSync(context, storage, false);
    }
}
