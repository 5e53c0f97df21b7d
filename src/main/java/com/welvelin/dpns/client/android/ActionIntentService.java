/*
 * Handles intents sent to a notification action service: when the extras carry both a request id
 * and a statistics type, it records a delivery-statistics event, and then it fires any pending
 * intent stored in the extras. IntentService calls onHandleIntent on a worker thread, one intent
 * at a time.
 */
package com.welvelin.dpns.client.android;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

abstract class ActionIntentService extends IntentService
{
    private static final String SERVICE_NAME = "DPNS - Notification Action Service";

    /**
     * Returns quietly when the extras, the key or the stored value is missing, and ignores a
     * pending intent that has been cancelled.
     */
    private void executePendingIntentIfAvailable(Intent intent)
    {
        if (intent.getExtras() == null || !intent.getExtras().containsKey("com.welvelin.dpns.client.android.pendingIntent"))
        {
            return;
        }

        PendingIntent pendingIntent = intent.getExtras().getParcelable("com.welvelin.dpns.client.android.pendingIntent");

        if (pendingIntent == null)
        {
            return;
        }

        try
        {
            pendingIntent.send();
        }
        catch (PendingIntent.CanceledException e)
        {
            // The pending intent has been cancelled; nothing to send
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null || intent.getExtras() == null)
        {
            return;
        }

        // Both keys are required; with only one present, recording is skipped but the pending
        // intent is still sent below.
        if (intent.getExtras().containsKey("com.welvelin.dpns.client.android.requestId") && intent.getExtras().containsKey("com.welvelin.dpns.client.android.statisticsType"))
        {
            Long requestId = intent.getExtras().getLong("com.welvelin.dpns.client.android.requestId");
            int statistics = intent.getExtras().getInt("com.welvelin.dpns.client.android.statisticsType");
            // The stored int is used as an ordinal, so reordering the enum changes which event a
            // stored value means.
            DPNSDeliveryStatisticsEvent event = DPNSDeliveryStatisticsEvent.values()[statistics];

            Context context = getApplicationContext();
            DPNSPreferences storage = DPNSPreferences.getInstance(context);

            DeliveryStatisticsTracker.getInstance().recordEvent(context, storage, requestId, event);
        }

        executePendingIntentIfAvailable(intent);
    }

    public ActionIntentService()
    {
        super(SERVICE_NAME);
    }
}
