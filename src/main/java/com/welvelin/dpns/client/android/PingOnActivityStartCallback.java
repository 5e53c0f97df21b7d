package com.welvelin.dpns.client.android;

import android.app.Activity;

/**
 * Used to ping the DPNS upon start of each activity.
 */
public class PingOnActivityStartCallback extends ActivityCallbacks
{
    /**
     * Pings on every activity start, so there is one ping per screen shown.
     */
    @Override
    public void onActivityStarted(Activity activity)
    {
        try
        {
            DPNS.getInstance(activity).ping();
        }
        catch (DPNSConfigurationException e)
        {
            // Ping is skipped when the configuration is invalid
        }
    }
}
