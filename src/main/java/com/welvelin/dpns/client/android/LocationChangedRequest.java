/*
 * Builds the location-update call. The path is the device secret, then latitude and longitude,
 * then any non-empty geotags as name=value segments, all under the ping URL's "location/" base. A
 * missing device secret fails the build with DPNSException. Only HTTP 200 counts as success, and
 * the dirty-data flag is left alone.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A request to send geotag data to the server.
 *
 * This API call fails if no device secret is available.
 */
class LocationChangedRequest extends AbstractApiCall<Void> {
    private LocationWithGeotags locationInfo;

    LocationChangedRequest(Context context, GeotagPreferences preferences, LocationWithGeotags locationInfo)
            throws DPNSConfigurationException {
        super(context, preferences);
        this.locationInfo = locationInfo;
    }

    /**
     * Null or empty values add no segment. UTF-8 is a standard charset in Java, so the encode step
     * finds the encoding.
     */
    private void appendGeotagParam(Uri.Builder uriBuilder, String geotagName, String geotagValue) {
        if (TextUtils.isEmpty(geotagValue)) {
            return;
        }

        try {
            String encodedGeotagValue = URLEncoder.encode(geotagValue, "UTF-8");
            uriBuilder.appendPath(String.format("%s=%s", geotagName, encodedGeotagValue));
        } catch (UnsupportedEncodingException e) {
            // the geotag component is left out
        }
    }

    @Override
    void buildUri(Uri.Builder uriBuilder) throws DPNSException {
        String deviceSecret = getDeviceSecret();
        if (TextUtils.isEmpty(deviceSecret)) {
            throw new DPNSException("Device secret is not available in Location changed API call.");
        }
        uriBuilder.appendPath(deviceSecret);

        Location location = locationInfo.getLocation();
        // Without a location the path ends after the secret, and any geotags are dropped.
        if (location != null) {
            // String.valueOf(double) gives forms such as "47.5", and exponent notation such as
            // "1.0E-4" for magnitudes below 0.001.
            uriBuilder.appendPath(String.valueOf(location.getLatitude()));
            uriBuilder.appendPath(String.valueOf(location.getLongitude()));
        } else {
            return;
        }

        DPNSGeotags geotags = locationInfo.getGeotags();
        // Segments follow a fixed order and skip missing values, so positions shift: with only a
        // country code and postal code the path ends ".../cc=…/zip=…".
        if (geotags != null) {
            appendGeotagParam(uriBuilder, "cc", geotags.getCountryCode());
            appendGeotagParam(uriBuilder, "adm1", geotags.getAdministrativeArea());
            appendGeotagParam(uriBuilder, "adm2", geotags.getSubAdministrativeArea());
            appendGeotagParam(uriBuilder, "loc1", geotags.getLocality());
            appendGeotagParam(uriBuilder, "loc2", geotags.getSubLocality());
            appendGeotagParam(uriBuilder, "zip", geotags.getPostalCode());
        }
    }

    @Override
    Uri getBaseUri() {
        return Uri.parse(ServerUrlProvider.getInstance(getPreferences()).getPingUrl("location/"));
    }

    @Override
    protected String getName() {
        return "Location changed";
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == 200;
    }

    /**
     * Unlike the sync requests, this call neither clears nor sets the dirty-data flag.
     */
    @Override
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    @Override
    boolean shouldSetDirtyDataFlag() {
        return false;
    }
}
