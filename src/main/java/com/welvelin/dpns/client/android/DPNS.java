package com.welvelin.dpns.client.android;

import android.content.Context;
import android.location.Location;

import java.util.Set;

/**
 * This is the main class to interact with the DPNS service, for example to change tags on the device.
 */
@SuppressWarnings("unused")
public abstract class DPNS {

    /**
     * Shared by all three getInstance methods, which are synchronized on the class. The file name
     * is null when the instance was built from a DPNSConfiguration object.
     */
    private static DPNS instance;
    private static String usedPropertiesFileName;

    /**
     * This method gets the singleton instance for the DPNS client. If there is no instance yet,
     * it is configured using the dpns.properties file.
     *
     * @param context - the context used to configure DPNS.
     * @return the instance of the DPNS client.
     * @throws DPNSConfigurationException if the configuration is invalid.
     * @see #getInstance(Context, String)
     * @see #getInstance(Context, DPNSConfiguration)
     */
    public static synchronized DPNS getInstance(Context context) throws DPNSConfigurationException {
        // Once any instance exists it is returned, even if it was created from another file or
        // from a configuration object.
        if (instance == null) {
            return getInstance(context, "dpns.properties");
        }
        return instance;
    }


    /**
     * This method gets the singleton instance for the DPNS client, configured using the given properties file.
     * A new instance is created if there is none yet, or if a different properties file is given than
     * the one used before.
     *
     * @param context                   - the context used to configure DPNS.
     * @param usedPropertiesFileName    - the properties file to be used for the configuration.
     * @return the instance of the DPNS client.
     * @throws DPNSConfigurationException if the configuration is invalid.
     * @see #getInstance(Context)
     * @see #getInstance(Context, DPNSConfiguration)
     */
    public static synchronized DPNS getInstance(Context context, String usedPropertiesFileName) throws DPNSConfigurationException {
        // The file name must be non-null, since equals is called on it. The same file name returns
        // the cached client without re-reading the file. A different name, or a null stored name
        // after configuration-based creation, builds a new client.
        if (instance == null || !usedPropertiesFileName.equals(DPNS.usedPropertiesFileName)) {
            // Parsing comes before any field changes. If it throws, the previous instance and file
            // name stay in place.
            DPNSConfiguration dpnsConfiguration = DPNSConfiguration.fromProperties(context, usedPropertiesFileName);

            DPNS.usedPropertiesFileName = usedPropertiesFileName;
            instance = new DefaultDPNSClient(context, dpnsConfiguration);
        }
        return instance;
    }


    /**
     * This method gets the singleton instance for the DPNS client, configured using the given configuration.
     * A new instance is created if there is none yet, or if the given configuration differs from the
     * configuration stored in the preferences.
     *
     * @param context           - the context used to configure DPNS.
     * @param dpnsConfiguration - the configuration (non-null).
     * @return the instance of the DPNS client.
     * @throws DPNSConfigurationException if the configuration is invalid.
     * @see #getInstance(Context)
     * @see #getInstance(Context, String)
     */
    public static synchronized DPNS getInstance(Context context, DPNSConfiguration dpnsConfiguration) throws DPNSConfigurationException {
        DPNSPreferencesBase preferences = DPNSPreferences.getInstance(context);

        // Compares against the configuration stored in preferences, not against the current
        // instance. dpnsConfiguration must be non-null because equals is called on it.
        if (instance == null || !dpnsConfiguration.equals(preferences.getDpnsConfiguration())) {
            // Cleared so that a later getInstance with a file name always rebuilds from that file.
            usedPropertiesFileName = null;
            instance = new DefaultDPNSClient(context, dpnsConfiguration);
        }
        return instance;
    }


    /**
     * This method can be used to ping the server with the registration of this device.
     *
     * @see #ping(VoidCallback)
     */
    public abstract void ping();


    /**
     * This method can be used to ping the server with the registration of this device.
     *
     * @param callback - the VoidCallback methods that are executed on success and failure.
     * @see #ping()
     */
    public abstract void ping(VoidCallback callback);


    /**
     * This method enables quiet time, during which notifications should not be shown on this device.
     *
     * @param quietTime - the quiet time information.
     * @see #disableQuietTime()
     */
    public abstract void enableQuietTime(QuietTime quietTime);


    /**
     * This method disables the quiet time.
     *
     * @see #enableQuietTime(QuietTime)
     */
    public abstract void disableQuietTime();


    /**
     * This method can be used to edit the current registration's information, such as its tags.
     *
     * @return the editor for the registration.
     */
    public abstract TagsEditor editRegistration();


    /**
     * This method fetches the tags which are tied to this device from the server.
     *
     * @param callback - the callback called after the tags have been fetched.
     * @see #getTags()
     */
    public abstract void getServerTags(StringSetCallback callback);


    /**
     * This method returns the tags which are tied to this device.
     *
     * @return the Set of Strings containing the device tags
     * @see #getServerTags(StringSetCallback)
     */
    public abstract Set<String> getTags();


    /**
     * This method can be used to retrieve the deviceSecret for the stored registration.
     *
     * @return the deviceSecret.
     */
    public abstract String getDeviceSecret();


    /**
     * This method returns the registration ID of this device, which may be used to send
     * push notifications specifically to this application.
     *
     * @return the String containing the registration Id.
     */
    public abstract String getRegistrationId();


    /**
     * This method returns the current version code of the DPNS client.
     *
     * @return the version code.
     */
    public abstract int getVersionCode();


    /**
     * This method returns the current version name of the DPNS client.
     *
     * @return the version name.
     */
    public abstract String getVersionName();


    /**
     * This method enables retrieval of the location and sending it to the DPNS server.
     *
     * @deprecated use enableAutomaticBackgroundLocationReporting()
     */
    @Deprecated
    public abstract void enableLocation();


    /**
     * This method disables retrieval of the location and sending it to the DPNS server.
     *
     * @deprecated use disableAutomaticBackgroundLocationReporting()
     */
    @Deprecated
    public abstract void disableLocation();


    /**
     * This method returns whether or not the DPNS client is configured to report locations.
     *
     * @return Whether or not the DPNS client is configured to report locations.
     */
    public abstract boolean isLocationEnabled();


    /**
     * This method enables automatic location retrieval in the background, and automatic sending of
     * the last known location to the DPNS server.
     */
    public abstract void enableAutomaticBackgroundLocationReporting();


    /**
     * This method disables automatic location retrieval in the background.
     */
    public abstract void disableAutomaticBackgroundLocationReporting();


    /**
     * This method returns whether or not automatic background location reporting is enabled.
     *
     * @return Whether or not automatic background location reporting is enabled.
     */
    public abstract boolean isAutomaticBackgroundLocationReportingEnabled();


    /**
     * This method can be used to send a location retrieved by the application itself to the DPNS server.
     *
     * @param location - the Android location.
     */
    public abstract void sendLocation(Location location);


    /**
     * This method sets the level of detail of the geotags that are reported for a location.
     *
     * @param privacy - the preference of the levels of detail for location.
     */
    public abstract void setLocationGeotagPrivacy(DPNSGeotagPrivacy privacy);


    /**
     * This method sets the number of decimals to which the reported latitude and longitude are limited.
     *
     * @param decimals - precision of GPS location in number of decimals.
     */
    public abstract void setLocationPrivacyDecimals(int decimals);


    /**
     * This method sets the accuracy that is requested for the location.
     *
     * @param accuracy - the accuracy of the location.
     */
    public abstract void setLocationAccuracy(int accuracy);


    /**
     * This method sets the class that provides geotag information for a location,
     * for example {@link DPNSAndroidGeocoderGeotagProvider}.
     *
     * @param geotagProvider - the class that provides the geo tags.
     */
    public abstract void setGeotagProvider(Class<? extends DPNSGeotagProvider> geotagProvider);


    /**
     * This method returns the currently attached {@link DPNSGeotagProvider}.
     *
     * @return The class that provides the geo tags.
     */
    public abstract Class<? extends DPNSGeotagProvider> getGeotagProvider();


    /**
     * This method can be used for sending a delivery statistic to DPNS.
     *
     * @param requestId - the requestId for which the statistic event needs to be sent.
     * @param event     - the event that occurred.
     */
    public abstract void sendDeliveryStatistics(Long requestId, DPNSDeliveryStatisticsEvent event);


    /**
     * This method can be used to configure the {@link PushNotificationBuilder} used for building
     * notifications, notification channels and notification channel groups, for example a subclass
     * of {@link CustomPushNotificationBuilder}.
     *
     * @param notificationBuilderClass - the class of the builder to use.
     */
    public abstract void setNotificationBuilder(Class<? extends PushNotificationBuilder> notificationBuilderClass);


    /**
     * This method returns the {@link PushNotificationBuilder} class currently used for building notifications.
     *
     * @return the class of the builder in use.
     */
    public abstract Class<? extends PushNotificationBuilder> getNotificationBuilder();


    /**
     * This method returns the local message inbox.
     *
     * @return The local message inbox object.
     */
    public abstract DPNSMarker getInboxManager();


    /**
     * This method returns true if push notification is enabled for this device.
     *
     * @return whether or not push is enabled for this device.
     */
    public abstract boolean isPushEnabled();

    public abstract boolean isInAppEnabled();

}
