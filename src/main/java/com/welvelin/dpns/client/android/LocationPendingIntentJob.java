package com.welvelin.dpns.client.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

abstract class LocationPendingIntentJob extends LocationTaskRequest
{
    /**
     * Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier broadcast PendingIntent for this
     * receiver, so older copies stop working.
     */
    PendingIntent getPendingIntent()
    {
        Context context = getContext();
        Intent pendingIntent = new Intent(context, DPNSGoogleLocationHandlerBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 1, pendingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    LocationPendingIntentJob(Context context, GeotagPreferences preferences)
    {
        super(context, preferences);
    }
}
