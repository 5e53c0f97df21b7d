package com.welvelin.dpns.client.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

abstract class LocationPendingIntentJob extends LocationTaskRequest
{
    /**
     * Request code 1 with FLAG_UPDATE_CURRENT reuses any earlier broadcast PendingIntent for this
     * receiver, so registration and removal refer to the same one.
     */
    PendingIntent getPendingIntent()
    {
        Context context = getContext();
        Intent pendingIntent = new Intent(context, DPNSGoogleLocationHandlerBroadcastReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, 1, pendingIntent, flags);
    }

    LocationPendingIntentJob(Context context, GeotagPreferences preferences)
    {
        super(context, preferences);
    }
}
