package com.welvelin.dpns.client.android;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Utility class for interacting with google cloud messaging services.
 */
class DPNSGoogleCloudMessagingClient extends CloudMessagingClient
{
    /**
     * GCM Sender ID.
     */
    final String senderId;

    /**
     * Instantiates a new DPNS GCM Client.
     *
     * @param context the application context.
     * @param preferences local storage.
     * @throws DPNSCloudMessagingException if DPNS Configuration is invalid
     */
    DPNSGoogleCloudMessagingClient(Context context, DPNSPreferences preferences) throws DPNSCloudMessagingException
    {
        // The sender ID is read from stored preferences, not from a DPNSConfiguration.
        super(context, preferences, new GoogleAdvertisingIdProvider());
        this.senderId = preferences.getGCMSender();
    }

    /**
     * Checks whether the deployed device has or not the google play services
     * available and operational.
     *
     * @throws DPNSCloudMessagingException if Google Play services is unavailable or not linked
     */
    @Override
    void checkServices() throws DPNSCloudMessagingException
    {
        int result;
        try
        {
            // If the Play Services library is absent at runtime, this call fails with
            // NoClassDefFoundError rather than returning an error code.
            result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        }
        catch (NoClassDefFoundError e)
        {
            throw createAndLogException("The Google Play Services SDK is not linked with the application.", e);
        }

        if (result != ConnectionResult.SUCCESS)
        {
            // Any code other than SUCCESS is reported using Google's own readable text for that
            // result code.
            throw new DPNSCloudServiceUnavailableException(GoogleApiAvailability.getInstance().getErrorString(result));
        }
    }

    /**
     * Loads the Firebase Token Id
     *
     * @return the Firebase Token Id
     *
     * @throws DPNSException if the Registration Id cannot be obtained from Firebase Instance Id Token.
     */
    @Override
    String getRegistrationId() throws DPNSException
    {
        try
        {
            // Requests an FCM-scoped token for the configured sender. I/O failures are wrapped as
            // DPNSException.
            return FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
        }
        catch (IOException e)
        {
            throw new DPNSException("Failed to obtain Firebase InstanceId Token.", e);
        }
    }

    /**
     * Perform a GCM specific configuration validation
     *
     * @param configuration Current configuration
     * @throws DPNSConfigurationException if the given configuration is invalid
     */
    @Override
    public void validateConfiguration(DPNSConfiguration configuration) throws DPNSConfigurationException
    {
        String gcmSender = configuration.getGcmSender();
        String dpnsSecret = configuration.getDpnsSecret();

        // Unlike DPNSConfiguration parsing, this client also requires the GCM sender. Null and
        // empty values both fail.
        if (TextUtils.isEmpty(gcmSender) || TextUtils.isEmpty(dpnsSecret))
        {
            DPNSConfigurationException e = new DPNSConfigurationException("Configuration must have GCM Sender ID and DPNS Secret.");

            if (Logging.LOG_ENABLED)
            {
            }

            throw e;
        }
        else
        {
            if (Logging.LOG_ENABLED)
            {
            }
        }
    }

    @Override
    String getPushServiceType()
    {
        // This fixed string identifies the push service type for this client.
        return "android";
    }
}
