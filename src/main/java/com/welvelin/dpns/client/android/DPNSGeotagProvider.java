package com.welvelin.dpns.client.android;

import android.content.Context;
import android.location.Location;

/**
 * Provides the geotags of a location, for example {@link DPNSAndroidGeocoderGeotagProvider}.
 * Implementations need a public nullary constructor.
 */
public interface DPNSGeotagProvider {

    /**
     * @param context  - The context used to retrieve the information.
     * @param location - The location which is mapped onto geotags.
     * @return The geotags of the location, or null if they could not be retrieved.
     */
    DPNSGeotags getGeotags(Context context, Location location);
}
