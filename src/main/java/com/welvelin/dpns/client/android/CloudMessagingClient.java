/*
 * Base for push-service clients. provideClient picks a concrete subclass by the class name stored
 * in preferences, instantiates it reflectively through ClassInstantiator, and falls back to the
 * other provider if that fails. register then asks the subclass for a registration id and stores
 * it in the shared DPNSPreferences. Subclasses supply service checks, id retrieval, configuration
 * validation and their service type.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class CloudMessagingClient {
    final Context context;
    private final DPNSPreferences preferences;
    private IdentifierProvider identifierProvider;

    CloudMessagingClient(Context context, DPNSPreferences preferences, IdentifierProvider identifierProvider) throws DPNSCloudMessagingException {
        this.context = context;
        this.preferences = preferences;
        this.identifierProvider = identifierProvider;
        // checkServices runs inside the base constructor, so a subclass override executes before
        // that subclass's own field initializers and constructor body; a failure aborts
        // construction.
        checkServices();
    }

    static DPNSCloudMessagingException createAndLogException(String message, Throwable throwable) {
        return new DPNSCloudMessagingException(message, throwable);
    }

    private static CloudMessagingClient getCloudMessagingClient(Context context, String clientClass, DPNSPreferences preferences)
            throws DPNSException {
        // LinkedHashMap keeps Context before DPNSPreferences in the parameter-type map passed to
        // ClassInstantiator.
        Map<Class<?>, Object> params = new LinkedHashMap<>();
        params.put(Context.class, context);
        params.put(DPNSPreferences.class, preferences);
        return new ClassInstantiator().createInstance(context, clientClass, CloudMessagingClient.class, params);
    }

    /**
     * Static synchronized, so concurrent calls are serialized on the class object. Example: a
     * stored Huawei class name that fails is retried as the Google class, while any other value,
     * including the Google name, is retried as Huawei. If the second attempt also fails, a
     * DPNSConfigurationException is thrown without the cause.
     */
    static synchronized CloudMessagingClient provideClient(Context context, DPNSPreferences preferences)
            throws DPNSConfigurationException {
        String serviceType = preferences.getServiceType();
        CloudMessagingClient client;
        try {
            client = getCloudMessagingClient(context, serviceType, preferences);
        } catch (DPNSException e) {
            // Fall back to the other cloud messaging service before giving up.
            String oppserviceType =
                    "com.welvelin.dpns.client.android.DPNSHuaweiCloudMessagingClient".equals(serviceType)
                            ? "com.welvelin.dpns.client.android.DPNSGoogleCloudMessagingClient"
                            : "com.welvelin.dpns.client.android.DPNSHuaweiCloudMessagingClient";
            try {
                client = getCloudMessagingClient(context, oppserviceType, preferences);
            } catch (DPNSException e1) {
                throw new DPNSConfigurationException(
                        "Cloud mobile services are missing from project. Make sure you included either Google or Huawei modules");
            }
        }
        return client;
    }

    IdentifierProvider getUniqueInstallationIdentifierProvider() {
        return identifierProvider;
    }

    /**
     * Synchronized per instance, so two registrations on one client do not interleave the id fetch
     * and the preference write.
     */
    synchronized String register() throws DPNSCloudMessagingException {
        String registrationId;
        try {
            registrationId = getRegistrationId();
        } catch (DPNSException e) {
            throw createAndLogException("Failed to get Instance ID token for Cloud Messaging.", e);
        }
        // A registration id found in TimingConstants.allowedSenders is returned as an empty string
        // and is not stored.
        if (TimingConstants.allowedSenders.contains(registrationId)) {
            return "";
        }

        try {
            preferences.setRegistrationId(registrationId);
            return registrationId;
        } catch (RuntimeException e) {
            throw createAndLogException("Failed to perform book-keeping after registration.", e);
        }
    }

    public abstract void validateConfiguration(DPNSConfiguration configuration) throws DPNSConfigurationException;

    abstract void checkServices() throws DPNSCloudMessagingException;

    abstract String getRegistrationId() throws DPNSException;

    abstract String getPushServiceType();
}
