/*
 * Posts pending delivery statuses as a JSON array to the delivery endpoint, with the device secret
 * appended as the final path segment. Only HTTP 200 counts as success, and the call neither sets
 * nor clears the dirty-data flag.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;

class DeliveryStatisticsSyncRequest extends AbstractApiCall<Void>
{
    private List<DPNSDeliveryStatisticsStatus> statuses;

    @Override
    void buildUri(Uri.Builder builder) throws DPNSException
    {
        // A missing or empty secret throws before any request is built, so nothing is sent for a
        // device without a secret.
        String deviceSecret = getDeviceSecret();

        if (TextUtils.isEmpty(deviceSecret))
        {
            throw new DPNSException("Device secret is not available in " + getName() + " API call.");
        }

        builder.appendPath(deviceSecret);
    }

    @Override
    Uri getBaseUri()
    {
        String apiUrl = ServerUrlProvider.getInstance(getPreferences()).getPingUrl("delivery/");
        return Uri.parse(apiUrl);
    }

    @Override
    String getPostBody() throws Exception
    {
        // Each status becomes one array element, in list order; an empty list yields "[]". The
        // list is the one passed to the constructor and must not be null.
        JSONArray array = new JSONArray();

        for (DPNSDeliveryStatisticsStatus status : statuses)
        {
            array.put(status.toJson());
        }

        return array.toString();
    }

    @Override
    protected String getName()
    {
        return "Delivery statistics synchronization";
    }

    DeliveryStatisticsSyncRequest(Context context, DPNSPreferencesBase storage, List<DPNSDeliveryStatisticsStatus> statuses) throws DPNSConfigurationException
    {
        super(context, storage);
        this.statuses = statuses;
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
