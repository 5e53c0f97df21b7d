/*
 * Implements the client API on top of shared singletons. The constructor validates the
 * configuration with the cloud messaging client before storing it, and loads the inbox and
 * location modules only if their classes exist. It then registers lifecycle callbacks with both
 * the process lifecycle and the application's activity callbacks. Most public methods delegate to
 * DPNSPreferences or to the location tracker, and location calls do nothing when that tracker is
 * absent. Pings and server tag retrieval run through TaskExecutor, and pings go through
 * executeTaskConditionallyAfterConfigUpdate.
 */
package com.welvelin.dpns.client.android;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Set;

/**
 * Implementation of the DPNS class.
 */
class DefaultDPNSClient extends DPNS {
    /**
     * Application context kept for later calls; the constructor itself passes the caller's context
     * to several getInstance calls.
     */
    private final Context appContext;
    private final DPNSPreferences preferences;
    private final TaskExecutor taskExecutor;
    /**
     * Stays null when the inbox classes are missing, in which case getInboxManager returns null.
     */
    private DPNSMarker inboxManager;
    /**
     * Stays null when the location classes are missing; every location method checks this before
     * use.
     */
    private LocationTracker geotagLocationManager;

    DefaultDPNSClient(Context context, DPNSConfiguration dpnsConfiguration) throws DPNSConfigurationException {
        if (Logging.LOG_ENABLED) {
            String.format("DPNS client SDK version: %s", getVersionName());
        }

        this.appContext = context.getApplicationContext();
        this.preferences = DPNSPreferences.getInstance(appContext);

        // The configuration is stored only after validateConfiguration returns.
        CloudMessagingClient cloudMessagingClient = CloudMessagingClient.provideClient(context, preferences);
        cloudMessagingClient.validateConfiguration(dpnsConfiguration);
        preferences.setDPNSConfiguration(dpnsConfiguration);

        this.taskExecutor = TaskExecutor.getInstance();
        // NoClassDefFoundError marks an optional module that is not on the classpath; the client
        // still works without it.
        try {
            this.inboxManager = InboxManager.getInstance(context);
        } catch (NoClassDefFoundError e) {
            // inbox classes are not available
        }

        try {
            this.geotagLocationManager = LocationTracker.getInstance(context);
        } catch (NoClassDefFoundError e) {
            // location classes are not available
        }

        Logging.setLogEnabled(preferences.isDebugEnabled());

        if (Logging.LOG_ENABLED) {
            String registrationId = getRegistrationId();
            if (registrationId != null) {
                String.format("Google Cloud Messaging registration ID: %s", registrationId);
            }
        }

        // start location tracking if automatic location updates are enabled
        taskExecutor.executeTaskConditionallyAfterConfigUpdate(context, preferences, this::startLocationTracking,
                preferences::isAutomaticLocationUpdatesEnabled, null);

        // register the lifecycle callbacks
        DPNSLifecycleCallbackManager callbackManager = DPNSLifecycleCallbackManager.getInstance();
        // The ping and statistics callbacks are always registered; the inbox and location
        // callbacks only when their modules loaded.
        callbackManager.addDPNSLifecycleCallback(new PingOnActivityStartCallback());
        callbackManager.addDPNSLifecycleCallback(new StatisticsActivityCallback());
        if (inboxManager != null) {
            callbackManager.addDPNSLifecycleCallback(new InboxLifecycleCallbacks());
        }
        if (geotagLocationManager != null) {
            callbackManager.addDPNSLifecycleCallback(new LocationLifecycleCallbacks(geotagLocationManager));
        }
        // Besides observing the process lifecycle, the manager is unregistered before being
        // registered with the Application, so building another client does not add it twice.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(callbackManager);
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(callbackManager);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(callbackManager);
    }

    /**
     * A DPNSException from the sync is rethrown unchecked, so the task executor reports the failed
     * ping to the caller's callback.
     */
    private void runPing() {
        try {
            new UnsavedDataSyncTrigger(appContext, preferences).call();
        } catch (DPNSException e) {
            throw new RuntimeException(e);
        }
    }

    private void startLocationTracking() {
        if (geotagLocationManager != null) {
            geotagLocationManager.startLocationMonitoring(appContext);
        }
    }

    /**
     * Stopping also asks the tracker to clear the user's location on the server, which starting
     * does not restore.
     */
    private void stopLocationTracking() {
        if (geotagLocationManager != null) {
            geotagLocationManager.stopLocationMonitoring(appContext);
            geotagLocationManager.clearUserLocationOnServer(appContext);
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    public DPNSPreferences getClientPreferences() {
        return preferences;
    }

    /**
     * The flag is saved before tracking stops, so it changes even when no tracker exists.
     */
    @Override
    public void disableAutomaticBackgroundLocationReporting() {
        preferences.setAutomaticLocationUpdates(false);
        stopLocationTracking();
    }

    @Override
    @Deprecated
    public void disableLocation() {
        disableAutomaticBackgroundLocationReporting();
    }

    @Override
    public void disableQuietTime() {
        preferences.disableQuietTime();
    }

    /**
     * Returns a new editor on each call, bound to the shared preferences.
     */
    @Override
    public TagsEditor editRegistration() {
        return new PersistentTagsEditor(appContext, preferences);
    }

    @Override
    public void enableAutomaticBackgroundLocationReporting() {
        preferences.setAutomaticLocationUpdates(true);
        startLocationTracking();
    }

    @Override
    @Deprecated
    public void enableLocation() {
        enableAutomaticBackgroundLocationReporting();
    }

    /**
     * A null argument is ignored rather than turning quiet time off; disableQuietTime does that.
     */
    @Override
    public void enableQuietTime(QuietTime quietTime) {
        if (quietTime != null) {
            preferences.setQuietTime(quietTime);
        }
    }

    @Override
    public String getDeviceSecret() {
        return preferences.getDeviceSecret();
    }

    @Override
    public Class<? extends DPNSGeotagProvider> getGeotagProvider() {
        return geotagLocationManager != null ? geotagLocationManager.getGeotagProvider() : null;
    }

    @Override
    public DPNSMarker getInboxManager() {
        return inboxManager;
    }

    @Override
    public Class<? extends PushNotificationBuilder> getNotificationBuilder() {
        return preferences.getPushNotificationBuilder();
    }

    @Override
    public String getRegistrationId() {
        return preferences.getRegistrationId();
    }

    /**
     * If the task cannot be built, the failure goes straight to the callback (when there is one)
     * on the calling thread, and the executor is skipped.
     */
    @Override
    public void getServerTags(StringSetCallback callback) {
        RetrieveTagsTask retrieveTagsTask;
        try {
            retrieveTagsTask = new RetrieveTagsTask(appContext, preferences);
        } catch (DPNSConfigurationException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            return;
        }
        taskExecutor.executeTask(retrieveTagsTask, callback);
    }

    @Override
    public Set<String> getTags() {
        return preferences.getTags();
    }

    @Override
    public boolean isAutomaticBackgroundLocationReportingEnabled() {
        return preferences.isAutomaticLocationUpdatesEnabled();
    }

    @Override
    public boolean isInAppEnabled() {
        return preferences.isInAppEnabled();
    }

    @Override
    public boolean isLocationEnabled() {
        return preferences.isLocationSendingEnabled();
    }

    @Override
    public boolean isPushEnabled() {
        return preferences.isPushEnabled();
    }

    @Override
    public void ping() {
        ping(null);
    }

    /**
     * DPNSProxyActivity uses the same tracker path to report OPENED.
     */
    @Override
    public void sendDeliveryStatistics(Long requestId, DPNSDeliveryStatisticsEvent eventName) {
        DeliveryStatisticsTracker.getInstance().recordEvent(getAppContext(), getClientPreferences(), requestId, eventName);
    }

    /**
     * A location given while no tracker exists is dropped.
     */
    @Override
    public void sendLocation(Location location) {
        if (geotagLocationManager != null) {
            geotagLocationManager.sendLocationUpdate(appContext, location);
        }
    }

    @Override
    public void setGeotagProvider(Class<? extends DPNSGeotagProvider> geotagProviderClazz) {
        if (geotagLocationManager != null) {
            geotagLocationManager.setGeotagProvider(geotagProviderClazz);
        }
    }

    @Override
    public void setLocationAccuracy(int locationAccuracy) {
        if (geotagLocationManager != null) {
            geotagLocationManager.setLocationAccuracy(locationAccuracy);
        }
    }

    @Override
    public void setLocationGeotagPrivacy(DPNSGeotagPrivacy geotagPrivacy) {
        if (geotagLocationManager != null) {
            geotagLocationManager.setLocationGeotagPrivacy(geotagPrivacy);
        }
    }

    @Override
    public void setLocationPrivacyDecimals(int decimals) {
        if (geotagLocationManager != null) {
            geotagLocationManager.setLocationPrivacyDecimals(decimals);
        }
    }

    @Override
    public void setNotificationBuilder(Class<? extends PushNotificationBuilder> notificationBuilder) {
        preferences.setPushNotificationBuilder(notificationBuilder);
    }

    /**
     * Unlike the constructor's location task, which passes isAutomaticLocationUpdatesEnabled, this
     * passes no condition; runPing's RuntimeException is how a failed sync reaches the callback.
     */
    @Override
    public void ping(VoidCallback callback) {
        taskExecutor.executeTaskConditionallyAfterConfigUpdate(appContext, preferences, this::runPing, null, callback);
    }

    /**
     * Both version values are literals; getVersionName also feeds the constructor's log line.
     */
    @Override
    public int getVersionCode() {
        return 2;
    }

    @Override
    public String getVersionName() {
        return "3.1.0";
    }
}
