/*
 * Pings the server's ping endpoint with the device secret as the last path segment, treating only
 * HTTP 200 as success. It leaves the dirty-data flag alone, both before the call and after
 * success, and fails before sending when no device secret is stored.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

class PingRequest extends AbstractApiCall<Void>
{
    @Override
    void buildUri(Uri.Builder builder) throws DPNSException
    {
        String deviceSecret = getDeviceSecret();

        if (TextUtils.isEmpty(deviceSecret))
        {
            throw new DPNSException("Device secret is not available in " + getName() + " API call.");
        }

        builder.appendPath(deviceSecret);
    }

    @Override
    protected String getName()
    {
        return "Ping";
    }

    @Override
    Uri getBaseUri()
    {
        // Uses the same URL-provider method as the delivery statistics request, differing only in
        // the path passed in.
        String apiUrl = ServerUrlProvider.getInstance(getPreferences()).getPingUrl("ping/");
        return Uri.parse(apiUrl);
    }

    PingRequest(Context context, DPNSPreferences preferences) throws DPNSConfigurationException
    {
        super(context, preferences);
    }

    @Override
    boolean shouldSetDirtyDataFlag()
    {
        return false;
    }

    @Override
    boolean shouldClearDirtyDataFlagOnSuccess()
    {
        return false;
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode)
    {
        return responseCode == HttpURLConnection.HTTP_OK;
    }
}
