package com.welvelin.dpns.client.android;

import android.content.Context;

import java.lang.reflect.Modifier;

/**
 * Stores geo tagging settings of the client.
 */
class GeotagPreferences extends DPNSPreferencesBase {
    /**
     * One instance per process. Only the first caller's context is used, and later contexts are
     * ignored.
     */
    private static GeotagPreferences instance;

    private GeotagPreferences(Context context) {
        super(context);
    }

    /**
     * Gets a singleton instance of the preferences to store the internal geo tagging settings of the push notification
     * client.
     *
     * @param context the context to be used for accessing preferences.
     * @return the preferences to be used for storing geo tagging settings.
     */
    static synchronized GeotagPreferences getInstance(Context context) {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new GeotagPreferences(context);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends DPNSGeotagProvider> toProviderClass(Class<?> clazz) {
        // The class must implement DPNSGeotagProvider and be concrete. Interfaces carry the
        // abstract modifier, so they are rejected too. Null marks the class as unusable.
        if (DPNSGeotagProvider.class.isAssignableFrom(clazz)) {
            if (!Modifier.isAbstract(clazz.getModifiers())) {
                return (Class<? extends DPNSGeotagProvider>) clazz;
            }
        }

        return null;
    }

    /**
     * Gets the provider class to be used.
     *
     * @return location provider of the current application.
     */
    @SuppressWarnings("squid:S1166")
    Class<? extends DPNSGeotagProvider> getProviderClass() {
        String className = getString("geotagProvider", null);
        if (className != null) {
            try {
                // Passing true runs the class's static initializers while it loads, before the
                // type check below.
                Class<?> clazz = Class.forName(className, true, getMigrationClassLoader());
                Class<? extends DPNSGeotagProvider> providerClass = toProviderClass(clazz);
                if (providerClass != null) {
                    return providerClass;
                }
                if (Logging.LOG_ENABLED) {
                    String.format("Geo tagging provider class is invalid: %s", className);
                }
            } catch (ClassNotFoundException e) {
                if (Logging.LOG_ENABLED) {
                    String.format("Geo tagging provider class not found: %s", className);
                }
            }
        }

        // A missing, unknown or unsuitable stored class name all end up with the default provider.
        return DPNSAndroidGeocoderGeotagProvider.class;
    }

    /**
     * Gets the desired accuracy for geo tagging.
     *
     * @return geo tagging accuracy.
     */
    int getAccuracy() {
        return getInt("locationAccuracy", 102);
    }

    /**
     * Gets the privacy mode of location-based push messaging.
     *
     * @return privacy mode of location-based push messaging.
     */
    DPNSGeotagPrivacy getPrivacy() {
        // The privacy mode is stored as an enum ordinal. Reordering or inserting DPNSGeotagPrivacy
        // constants changes the meaning of stored values, and a stored number outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        return DPNSGeotagPrivacy.values()[getInt("locationGeotagPrivacy",
                DPNSGeotagPrivacy.LOCALITY.ordinal())];
    }

    /**
     * Gets the number of decimal places of coordinates that are used for matching with the location requirements
     * of push messages if geo-tagging is enabled.
     *
     * @return number of decimal places in location coordinates during matching push messages for this device.
     */
    int getPrivacyDecimals() {
        // Defaults to 3 decimals when nothing is stored. Fewer decimals means coarser location
        // matching.
        return getInt("locationPrivacyDecimals", 3);
    }

    /**
     * Sets the location provider to use.
     *
     * @param providerClass location provider to be used, or <code>null</code> to remove the setting.
     */
    void setProviderClass(Class<? extends DPNSGeotagProvider> providerClass) {
        // Null removes the key, after which getProviderClass returns the default provider again.
        putOrRemoveClass("geotagProvider", providerClass);
        apply();
    }

    /**
     * Sets the desired accuracy used in geo tagging push messages.
     *
     * @param accuracy geo tagging accuracy.
     */
    void setAccuracy(int accuracy) {
        putInt("locationAccuracy", accuracy);
        apply();
    }

    /**
     * Sets the privacy mode of location-based push messaging.
     *
     * @param privacy privacy mode of location-based push messaging.
     */
    void setPrivacy(DPNSGeotagPrivacy privacy) {
        putInt("locationGeotagPrivacy", privacy.ordinal());
        apply();
    }

    /**
     * Sets the number of decimal places of coordinates that are used for matching with the location requirements
     * of push messages if geo-tagging is enabled.
     *
     * @param decimals number of decimal places in location coordinates during matching push messages for this device.
     */
    void setPrivacyDecimals(int decimals) {
        putInt("locationPrivacyDecimals", decimals);
        apply();
    }
}
