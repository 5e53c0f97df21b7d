/*
 * Stops the fused location updates registered through the job's pending intent. getPendingIntent
 * is used both here and when enabling, which lets removal target the request that was registered.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;

class DPNSPlayServicesLocationDisableTask extends LocationPendingIntentJob {
    DPNSPlayServicesLocationDisableTask(Context context, GeotagPreferences geotagPreferences) {
        super(context, geotagPreferences);
    }

    @Override
    protected Task<Void> performTask(FusedLocationProviderClient locationProviderClient) {
        return locationProviderClient.removeLocationUpdates(getPendingIntent());
    }

    @Override
    protected String getName() {
        return "Disable location updates";
    }
}
