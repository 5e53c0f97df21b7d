/*
 * Sends the request that clears the device's location on the ping server, at the location/ base
 * followed by the device secret and "clear". It neither sets nor clears the dirty-data flag, and
 * it accepts only HTTP 200 as success.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

class ClearLocationRequest extends AbstractApiCall<Void> {

    ClearLocationRequest(Context context, GeotagPreferences preferences) throws DPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    @Override
    boolean shouldSetDirtyDataFlag() {
        return false;
    }

    @Override
    protected String getName() {
        return "Clear location";
    }

    @Override
    boolean isResponseCodeAcceptable(final int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    void buildUri(Uri.Builder builder) throws DPNSException {
        String deviceSecret = getDeviceSecret();
        // Throws when no device secret is stored, because the request path cannot be built without
        // it.
        if (TextUtils.isEmpty(deviceSecret)) {
            throw new DPNSException("Device secret is not available in clear location API call.");
        }
        builder.appendPath(deviceSecret);
        builder.appendPath("clear");
    }

    @Override
    Uri getBaseUri() {
        ServerUrlProvider urlProvider = ServerUrlProvider.getInstance(getPreferences());
        String pingUrl = urlProvider.getPingUrl("location/");
        return Uri.parse(pingUrl);
    }
}
