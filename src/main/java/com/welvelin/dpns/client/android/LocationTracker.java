package com.welvelin.dpns.client.android;

import android.content.Context;
import android.location.Location;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controller for the geotagging feature
 * 
 */
class LocationTracker {
    /**
     * Only the transition from stopped to started, or back, submits a task. compareAndSet lets
     * exactly one of several concurrent callers win each transition.
     */
    private final AtomicBoolean isLocationMonitoringRunning = new AtomicBoolean(false);

    private static final String ERROR_LOC_NOT_ENABLED = "Location sending is not enabled for this application.";
    private static final String ERROR_LOC_UPDATE_NOT_ENABLED = "Location update is not enabled, won't start location monitoring.";

    private static LocationTracker instance;

    private TaskExecutor taskExecutor;
    private GeotagPreferences preferences;

    private LocationTracker(Context context, TaskExecutor executor) {
        taskExecutor = executor;
        preferences = GeotagPreferences.getInstance(context);
    }

    /**
     * Single shared instance. The context from the first call is the one used to load the
     * preferences.
     */
    static synchronized LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context, TaskExecutor.getInstance());
        }
        return instance;
    }

    /**
     * Tries the first module's class, then the second. A configuration exception is thrown only
     * when neither class can be created.
     */
    private PriorityLocationRequest<?> getLocationDisableTask(Context context) throws DPNSConfigurationException {
        try {
            return getLocationTask(context, "com.welvelin.dpns.client.android.DPNSPlayServicesLocationDisableTask");
        } catch (DPNSConfigurationException e) {
            try {
                return getLocationTask(context, "com.welvelin.dpns.client.android.DPNSHuaweiServicesLocationDisableTask");
            } catch (DPNSConfigurationException heEx) {
                throw new DPNSConfigurationException("Cloud mobile services are missing from project. " +
                        "Make sure you included either Google or Huawei modules");
            }
        }
    }

    private PriorityLocationRequest<?> getLocationEnableTask(Context context) throws DPNSConfigurationException {
        try {
            return getLocationTask(context, "com.welvelin.dpns.client.android.DPNSPlayServicesLocationEnableTask");
        } catch (DPNSConfigurationException e) {
            try {
                return getLocationTask(context, "com.welvelin.dpns.client.android.DPNSHuaweiServicesLocationEnableTask");
            } catch (DPNSConfigurationException heEx) {
                throw new DPNSConfigurationException("Cloud mobile services are missing from project. " +
                        "Make sure you included either Google or Huawei modules");
            }
        }
    }

    private PriorityLocationRequest<?> getLocationTask(Context context, String clazz) throws DPNSConfigurationException {
        // LinkedHashMap keeps the constructor arguments in insertion order: Context first, then
        // GeotagPreferences.
        Map<Class<?>, Object> argumentsMap = new LinkedHashMap<>();

        argumentsMap.put(Context.class, context);
        argumentsMap.put(GeotagPreferences.class, preferences);

        ClassInstantiator instantiator = new ClassInstantiator();
        PriorityLocationRequest<?> task;

        try {
            task = instantiator.createInstance(context, clazz, PriorityLocationRequest.class, argumentsMap);
        } catch (DPNSException e) {
            // Any instantiation failure becomes a configuration exception, so the caller can fall
            // back to the next class name.
            throw new DPNSConfigurationException(String.format("Location task not found: %s", clazz));
        }

        return task;
    }

    /**
     * Example: 2 decimals turns 52.37654 into round(5237.654) / 100 = 52.38.
     */
    private double roundCoordinateToDecimalPoints(int dpns, double value) {
        double factor = Math.pow(10, dpns);
        return Math.round(value * factor) / factor;
    }

    void clearUserLocationOnServer(Context context) {
        try {
            // If the request cannot be created, nothing is sent and the failure is ignored.
            ClearLocationRequest clearTask = new ClearLocationRequest(context, preferences);
            taskExecutor.executeTask(clearTask, null);
        } catch (DPNSConfigurationException e) {
            // The clear task could not be created; nothing is sent
        }
    }

    /**
     * Gets the provider Class for use when obtaining location
     * 
     * @return Geotag provider implementation
     */
    Class<? extends DPNSGeotagProvider> getGeotagProvider() {
        return preferences.getProviderClass();
    }

    /**
     * Handles a background location update. If location sending is enabled, rounds the coordinates and enqueues a worker that processes them.
     * 
     * @param context
     *            For service usage
     * @param location
     *            The new location
     */
    void sendLocationUpdate(Context context, Location location) {
        if (!preferences.isLocationSendingEnabled()) {
            return;
        }

        // Only rounded coordinates reach the worker. Accuracy is passed through unchanged.
        int decimals = preferences.getPrivacyDecimals();
        double latRounded = roundCoordinateToDecimalPoints(decimals, location.getLatitude());
        double lngRounded = roundCoordinateToDecimalPoints(decimals, location.getLongitude());

        Data dataOut = new Data.Builder()
                .putDouble("com.welvelin.dpns.client.android.location.latitude", latRounded)
                .putDouble("com.welvelin.dpns.client.android.location.longitude", lngRounded)
                .putFloat("com.welvelin.dpns.client.android.location.accuracy",
                        location.getAccuracy())
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(
                DPNSLocationProcessingWorker.class)
                .setInputData(dataOut)
                .build();

        // Each update enqueues its own one-time work request. Nothing is merged or deduplicated.
        WorkManager.getInstance(context).enqueue(workRequest);
    }

    /**
     * Sets the GeoTagProvider class to use when obtaining location
     * 
     * @param customClass
     *            The GeoTag provider implementation provided by the user
     */
    void setGeotagProvider(Class<? extends DPNSGeotagProvider> customClass) {
        preferences.setProviderClass(customClass);
    }

    /**
     * Sets the desired location accuracy
     * 
     * @param accuracy
     *            The accuracy level requested for location events
     */
    void setLocationAccuracy(int accuracy) {
        preferences.setAccuracy(accuracy);
    }

    /**
     * Sets the desired location geotag privacy
     * 
     * @param privacy
     *            The privacy level requested for location geotags
     */
    void setLocationGeotagPrivacy(DPNSGeotagPrivacy privacy) {
        preferences.setPrivacy(privacy);
    }

    /**
     * Sets how detailed the location privacy should be, aka what values to round for the lat/lon parameter
     * 
     * @param privacyDecimals
     *            Number of decimals to round the coordinates to
     */
    void setLocationPrivacyDecimals(int privacyDecimals) {
        preferences.setPrivacyDecimals(privacyDecimals);
    }

    void startLocationMonitoring(Context context) {
        boolean locationSendingEnabled = preferences.isLocationSendingEnabled(),
                locationUpdateEnabled = preferences.isAutomaticLocationUpdatesEnabled();

        // Both location sending and automatic updates must be enabled. Returning here leaves the
        // running flag untouched.
        if (!locationSendingEnabled || !locationUpdateEnabled) {
            return;
        }
        // Only the caller that flips the flag from false to true submits the enable task, so
        // repeated resumes send nothing more.
        if (isLocationMonitoringRunning.compareAndSet(false, true)) {
            try {
                PriorityLocationRequest<?> enableTask = getLocationEnableTask(context);
                taskExecutor.executeTask(enableTask, null);
            } catch (DPNSConfigurationException e) {
                // No location services module is available
            }
        }
    }

    void stopLocationMonitoring(Context context) {
        // The disable task is sent only when monitoring was marked as running, so a stop without
        // an earlier start sends nothing.
        if (isLocationMonitoringRunning.compareAndSet(true, false)) {
            try {
                PriorityLocationRequest<?> task = getLocationDisableTask(context);
                taskExecutor.executeTask(task, null);
            } catch (DPNSConfigurationException e) {
                // No location services module is available
            }
        }
    }
}
