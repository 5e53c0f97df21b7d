/*
 * Pairs a location with its geotags for LocationChangedRequest; either may be null, and a null
 * location makes that request drop the geotags.
 */
package com.welvelin.dpns.client.android;

import android.location.Location;

class LocationWithGeotags {
    private Location location;
    private DPNSGeotags geotags;

    LocationWithGeotags(Location location, DPNSGeotags geotags) {
        this.location = location;
        this.geotags = geotags;
    }

    DPNSGeotags getGeotags() {
        return  geotags;
    }

    Location getLocation() {
        return location;
    }
}
