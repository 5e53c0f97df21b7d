package com.welvelin.dpns.client.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * This class provides the Android Geocoder implementation for providing DPNSGeotags.
 * This implementation provides the following Geotag entries, each taken from the first address that has it:
 * <ul>
 * <li>{@link DPNSGeotags#getCountryCode()} -> Geocoder's {@link Address#getCountryCode()}</li>
 * <li>{@link DPNSGeotags#getPostalCode()} -> Geocoder's {@link Address#getPostalCode()}</li>
 * <li>{@link DPNSGeotags#getAdministrativeArea()} -> Geocoder's {@link Address#getAdminArea()}</li>
 * <li>{@link DPNSGeotags#getSubAdministrativeArea()} -> Geocoder's {@link Address#getSubAdminArea()}</li>
 * <li>{@link DPNSGeotags#getLocality()} -> Geocoder's {@link Address#getLocality()}</li>
 * <li>{@link DPNSGeotags#getSubLocality()} -> Geocoder's {@link Address#getSubLocality()}</li>
 * </ul>
 * If more Geocoder information is needed you can implement {@link DPNSGeotagProvider} yourself.
 */
public class DPNSAndroidGeocoderGeotagProvider implements DPNSGeotagProvider {

    /**
     * Addresses are visited in the order returned by the Geocoder. For each field the first
     * non-empty value wins, and later addresses only fill fields that are still empty or null.
     */
    private DPNSGeotags createGeotagInformation(List<Address> addresses) {
        DPNSGeotags geoTags = new DPNSGeotags();
        for (Address address : addresses) {
            updateInformation(geoTags, address);
        }
        return geoTags;
    }

    private void updateInformation(DPNSGeotags geoTags, Address address) {
        if (TextUtils.isEmpty(geoTags.getCountryCode()) && !TextUtils.isEmpty(address.getCountryCode())) {
            geoTags.setCountryCode(address.getCountryCode());
        }
        if (TextUtils.isEmpty(geoTags.getPostalCode()) && !TextUtils.isEmpty(address.getPostalCode())) {
            geoTags.setPostalCode(address.getPostalCode());
        }
        if (TextUtils.isEmpty(geoTags.getAdministrativeArea()) && !TextUtils.isEmpty(address.getAdminArea())) {
            geoTags.setAdministrativeArea(address.getAdminArea());
        }
        if (TextUtils.isEmpty(geoTags.getSubAdministrativeArea()) && !TextUtils.isEmpty(address.getSubAdminArea())) {
            geoTags.setSubAdministrativeArea(address.getSubAdminArea());
        }
        if (TextUtils.isEmpty(geoTags.getLocality()) && !TextUtils.isEmpty(address.getLocality())) {
            geoTags.setLocality(address.getLocality());
        }
        if (TextUtils.isEmpty(geoTags.getSubLocality()) && !TextUtils.isEmpty(address.getSubLocality())) {
            geoTags.setSubLocality(address.getSubLocality());
        }
    }

    /**
     * This implementation uses the Android Geocoder to gather Geocode information for the given location.
     * The information is then mapped onto the DPNSGeotags object. See class documentation to learn more
     * about what fields are filled.
     *
     * @param context  - The context used to retrieve the information.
     * @param location - The location which is mapped onto Geocode information.
     * @return The DPNSGeotags object with information according to the given location. This method
     * can return null if the information could not be retrieved.
     */
    @Override
    public DPNSGeotags getGeotags(Context context, Location location) {
        // A fixed locale, so results do not depend on the device's default locale.
        Geocoder geocode = new Geocoder(context, Locale.ROOT);
        try {
            // Asks for at most 5 addresses. IOException, for example when the service is
            // unreachable, yields null. Latitude or longitude out of range makes the Geocoder
            // throw IllegalArgumentException, which is not caught here.
            List<Address> addresses = geocode.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
            // No results give null rather than an empty DPNSGeotags.
            if (addresses == null || addresses.isEmpty()) {
                // Empty list is unexpected.
                return null;
            }
            return createGeotagInformation(addresses);
        } catch (IOException e) {
            boolean logEnabled = Logging.LOG_ENABLED;
            return null;
        }
    }

}
