/*
 * A WorkManager worker that rebuilds a Location from its input data and sends it with optional
 * geotags. It fails when the coordinates are unusable, and succeeds without sending when location
 * sending is disabled. Otherwise it may build a geotag provider from the class stored in
 * preferences, strip geotag fields finer than the configured privacy, and wrap everything in a
 * LocationChangedRequest. That request goes to TaskExecutor with a condition requiring a device
 * secret and enabled sending.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class DPNSLocationProcessingWorker extends Worker {
    public DPNSLocationProcessingWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    /**
     * The provider is built by reflection through its no-argument constructor. A missing class or
     * any instantiation failure, including a cast to the wrong type, yields null, and the location
     * is then sent without geotags.
     */
    private DPNSGeotagProvider createGeotagProvider(GeotagPreferences preferences) {
        try {
            Class providerClass = preferences.getProviderClass();

            if (providerClass != null) {
                return (DPNSGeotagProvider) providerClass.newInstance();
            }
        } catch (java.lang.InstantiationException |
                 IllegalAccessException |
                 RuntimeException ex) {
            return null;
        }

        return null;
    }

    private Location createLocationFromInput() {
        Location location = new Location("DPNS");
        location.setLatitude(getInputData().getDouble("com.welvelin.dpns.client.android.location.latitude", 0));
        location.setLongitude(getInputData().getDouble("com.welvelin.dpns.client.android.location.longitude", 0));
        location.setAccuracy(getInputData().getFloat("com.welvelin.dpns.client.android.location.accuracy", 0));

        // Missing keys default to 0, so an absent coordinate is rejected just like a real 0. For
        // example, latitude 52.1 with longitude 0.0 returns null. Accuracy is not checked and may
        // stay 0.
        if (Double.compare(location.getLatitude(), 0) == 0 || Double.compare(location.getLongitude(), 0) == 0) {
            return null;
        }

        return location;
    }

    private static void runTask(LocationChangedRequest request) {
        try {
            // Only DPNSCommunicationException is swallowed; any other exception from call()
            // propagates.
            request.call();
        } catch (DPNSCommunicationException e) {
            // Communication failures are ignored here
        }
    }

    private static Boolean isLocationSendingAllowed(GeotagPreferences geotagPreferences) throws Exception
    {
        // Both rules must hold: an empty or null device secret, or disabled sending, returns
        // false.
        if (TextUtils.isEmpty(geotagPreferences.getDeviceSecret())) {
            return false;
        }

        if (!geotagPreferences.isLocationSendingEnabled()) {
            return false;
        }

        return true;
    }

    private void executeTaskConditionally(LocationChangedRequest request, GeotagPreferences geotagPreferences) {
        TaskExecutor.getInstance().executeTaskConditionallyAfterConfigUpdate(getApplicationContext(), geotagPreferences, () -> runTask(request), () -> isLocationSendingAllowed(geotagPreferences), null);
    }

    private void applyPrivacyFilter(DPNSGeotagPrivacy privacy, DPNSGeotags geotags) {
        if (geotags == null) {
            return;
        }

        // Privacy is implemented using a priority system. A geotag of a higher level than the privacy
        // set in the preferences is unset.
        if (privacy.ordinal() < DPNSGeotagPrivacy.POSTAL_CODE.ordinal()) {
            geotags.setPostalCode(null);
        }

        if (privacy.ordinal() < DPNSGeotagPrivacy.ADMINISTRATIVE_AREA.ordinal()) {
            geotags.setAdministrativeArea(null);
        }

        if (privacy.ordinal() < DPNSGeotagPrivacy.SUB_ADMINISTRATIVE_AREA.ordinal()) {
            geotags.setSubAdministrativeArea(null);
        }

        if (privacy.ordinal() < DPNSGeotagPrivacy.LOCALITY.ordinal()) {
            geotags.setLocality(null);
        }

        if (privacy.ordinal() < DPNSGeotagPrivacy.SUB_LOCALITY.ordinal()) {
            geotags.setSubLocality(null);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        GeotagPreferences preferences = GeotagPreferences.getInstance(getApplicationContext());
        boolean locationSendingEnabled = preferences.isLocationSendingEnabled();

        Location originalLocation = createLocationFromInput();

        // Failure rather than retry, since the same input would fail again.
        if (originalLocation == null) {
            return Result.failure();
        }

        // Nothing is sent while location sending is disabled
        if (!locationSendingEnabled) {
            return Result.success();
        }

        DPNSGeotags geotags = null;
        DPNSGeotagProvider geotagProvider = createGeotagProvider(preferences);

        // Without a provider, geotags stay null and no privacy filter is applied.
        if (geotagProvider != null) {
            geotags = geotagProvider.getGeotags(getApplicationContext(), originalLocation);
            applyPrivacyFilter(preferences.getPrivacy(), geotags);
        }

        try {
            executeTaskConditionally(
                    new LocationChangedRequest(
                            getApplicationContext(),
                            preferences,
                            new LocationWithGeotags(originalLocation, geotags)
                    ),
                    preferences
            );
        } catch (DPNSConfigurationException e) {
            // A configuration error raised while handing off the task ends the work as failed.
            return Result.failure();
        }

        // Success means the task was handed off, not that the location reached the server.
        return Result.success();
    }

}
