/*
 * Offers a ping request as the incremental task only when push is enabled and isPingDue reports
 * that a ping is due; otherwise it returns null.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

/**
 * Pings the server when push notifications are enabled and a ping is due.
 * 
 */
class UnsavedDataSyncTrigger extends RegistrationSyncTask {

    UnsavedDataSyncTrigger(Context context, DPNSPreferences preferences) {
        super(context, preferences);
    }

    @Override
    AbstractApiCall<?> createIncrementalTask(Context context, DPNSPreferences preferences) throws DPNSConfigurationException {
        // With push disabled no ping is sent, even if one is due.
        if (preferences.isPushEnabled()) {
            if (isPingDue()) {
                return new PingRequest(context, preferences);
            }
        }

        return null;
    }

    @Override
    protected String getName() {
        return "Ping or synchronization due to unsaved data";
    }
}
