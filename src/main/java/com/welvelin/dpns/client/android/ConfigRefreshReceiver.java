/*
 * On any broadcast, reads the stored configuration and initialises the DPNS singleton with the
 * application context, then reads whether location sending is enabled.
 */
package com.welvelin.dpns.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

abstract class ConfigRefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        DPNSPreferencesBase prefs = DPNSPreferences.getInstance(context);
        DPNSConfiguration config;
        try {
            config = prefs.getDpnsConfiguration();

            // Initialize the DPNS SDK with the provided configuration
            DPNS.getInstance(context.getApplicationContext(), config);
        } catch (DPNSConfigurationException e) {
            // Without a complete stored configuration, such as a missing or empty application
            // secret, the broadcast is ignored.
            return;
        }

        boolean isLocationSendingEnabled = prefs.isLocationSendingEnabled();
        if (Logging.LOG_ENABLED) {
            new StringBuilder().append("Current state of location based push: ")
                    .append(isLocationSendingEnabled ? "enabled" : "disabled");
        }
    }
}
