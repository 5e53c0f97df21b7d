/*
 * Receives location broadcasts from Google Play services and forwards the last location in the
 * result to LocationTracker to be sent. Null intents are ignored.
 */
package com.welvelin.dpns.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

abstract class LocationUpdateReceiver
        extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Location location = null;
        // An intent without a location result, or a result with no last location, ends without
        // sending anything.
        if (LocationResult.hasResult(intent)) {
            LocationResult locationResult = LocationResult.extractResult(intent);
            location = locationResult.getLastLocation();
        }

        if (location == null) {
            return;
        }

        if (Logging.LOG_ENABLED) {
            new StringBuilder().append("Received location lat:")
                    .append(location.getLatitude())
                    .append(" - lng: ")
                    .append(location.getLongitude());
        }

        LocationTracker.getInstance(context).sendLocationUpdate(context, location);
    }
}
