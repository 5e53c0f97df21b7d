/*
 * Runs as a background task that fetches remote configuration and copies its flags into
 * preferences. call builds a fetcher from the task's context and preferences, runs it
 * synchronously and applies the result; a null result leaves preferences untouched.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

class ConfigurationFetchTask extends DpnsBackgroundTask<Void>
{
    /**
     * Each handler is applied only when present, except the tertiary one, which can only switch
     * in-app off: a present, enabled tertiary handler leaves the stored value as it is. A missing
     * tags holder turns encryption off but keeps the stored public key.
     */
    private void applyRemoteConfig(DeliveryHandlers remoteConfig, DPNSPreferencesBase storage)
    {
        if (remoteConfig == null)
        {
            return;
        }

        if (remoteConfig.getPrimaryHandler() != null)
        {
            storage.setLocationSendingEnabled(remoteConfig.getPrimaryHandler().isEnabled());
        }

        if (remoteConfig.getSecondaryHandler() != null)
        {
            storage.setDeliveryStatisticsSendingEnabled(remoteConfig.getSecondaryHandler().isEnabled());
        }

        if (remoteConfig.getTertiaryHandler() != null && !remoteConfig.getTertiaryHandler().isEnabled())
        {
            storage.setInAppEnabled(false);
        }

        if (remoteConfig.getTagsHolder() != null)
        {
            storage.setEncryptionEnabled(remoteConfig.getTagsHolder().isEnabled());
            storage.setEncryptionRemotePublicKey(remoteConfig.getTagsHolder().getValue());
        }
        else
        {
            storage.setEncryptionEnabled(false);
        }
    }

    @Override
    public Void call() throws DPNSException
    {
        Context context = getContext();
        DPNSPreferencesBase preferences = getPreferences();

        ConfigurationFetcher fetcher = new ConfigurationFetcher(context, preferences);
        DeliveryHandlers remoteConfig = fetcher.call();

        applyRemoteConfig(remoteConfig, preferences);

        return null;
    }

    ConfigurationFetchTask(Context context, DPNSPreferencesBase preferences)
    {
        super(context, preferences);
    }

    @Override
    protected String getName()
    {
        return "Configuration";
    }
}
