/*
 * Defines the shared shape of sync calls: a PUT to a path of "sync" followed by the device secret,
 * or by the push service type while no secret exists. Only HTTP 200 counts as success, and the
 * call both sets and clears the dirty-data flag.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A request to synchronize client data to the server.
 */
abstract class AbstractSyncRequest<ResultType> extends AbstractApiCall<ResultType> {
    AbstractSyncRequest(Context context, DPNSPreferences preferences) throws DPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    void buildUri(Uri.Builder uriBuilder) throws DPNSException {
        uriBuilder.appendEncodedPath("sync");
        // appendPath percent-encodes the secret (for example "ab c" becomes "sync/ab%20c"), while
        // the service type is appended as already-encoded text.
        String secret = getDeviceSecret();
        if (TextUtils.isEmpty(secret)) {
            // no device secret yet: address the sync by the push service type
            String pushServiceType = CloudMessagingClient.provideClient(getContext(), (DPNSPreferences) getPreferences()).getPushServiceType();
            uriBuilder.appendEncodedPath(pushServiceType);
        } else {
            uriBuilder.appendPath(secret);
        }
    }

    @Override
    String getRequestMethod() {
        return "PUT";
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
        // Only 200 passes, so 201 or 204 also return false here.
        return responseCode == 200;
    }

    @Override
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return true;
    }

    @Override
    boolean shouldSetDirtyDataFlag() {
        return true;
    }
}
