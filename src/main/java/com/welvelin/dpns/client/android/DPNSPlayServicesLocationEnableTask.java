/*
 * Registers fused location updates delivered to the job's pending intent. The request's priority,
 * displacement and intervals come from the inherited job fields. Before registering, it checks
 * that the app holds a location permission.
 */
package com.welvelin.dpns.client.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;

class DPNSPlayServicesLocationEnableTask extends LocationPendingIntentJob {
    DPNSPlayServicesLocationEnableTask(Context context, GeotagPreferences geotagPreferences) {
        super(context, geotagPreferences);
    }

    @Override
    protected Task<Void> performTask(FusedLocationProviderClient locationProviderClient) throws DPNSException {
        // The request is built from the inherited priority, smallestDisplacementMeters,
        // longIntervalMillis and fastestIntervalMillis fields, read when the task runs.
        LocationRequest locationRequest = LocationRequest.create()
            .setPriority(priority)
            .setSmallestDisplacement(smallestDisplacementMeters)
            .setInterval(longIntervalMillis)
            .setFastestInterval(fastestIntervalMillis);
        Context context = getContext();
        PendingIntent pendingIntent = getPendingIntent();

        // Either fine or coarse location is enough; the exception is thrown only when both are
        // missing, and then no request is made.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new DPNSException("The app has no location permissions");
        }

        // Updates go to the pending intent, the same one the disable task passes to
        // removeLocationUpdates.
        return locationProviderClient.requestLocationUpdates(locationRequest, pendingIntent);
    }

    @Override
    protected String getName() {
        return "Enable location updates";
    }
}
