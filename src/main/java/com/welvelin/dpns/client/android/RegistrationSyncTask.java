package com.welvelin.dpns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

/**
 * A task that synchronizes the device data with the DPNS server.
 * This includes registering with the server with the current registration ID, sending pings to the server and
 * sending updates of the device data.
 * <p/>
 * This abstract superclass contains the shared functionality, but the incremental synchronization is
 * implemented in subclasses.
 */
abstract class RegistrationSyncTask extends DpnsBackgroundTask<String> {
    /**
     * Period for the periodic full sync. A push-enabled device with no other reason to sync
     * resends its data once more than this much time has passed since the last full sync.
     */
    private static final long fullSyncInterval = TimingConstants.weekMillis;

    /**
     * Window after the last receive during which no periodic full sync starts. It only gates the
     * age check at the end of isSyncNeeded. Version, secret, identifier, dirty data and encryption
     * key changes still force a sync.
     */
    private static final long receiveInterval = TimingConstants.shortDelayMillis;

    /**
     * Minimum time between pings, compared in isPingDue.
     */
    private static final long pingInterval = TimingConstants.halfDayMillis;

    /**
     * Constructs a registration sync task.
     *
     * @param context     a context that can be used to access or report back changes in device data.
     * @param preferences the preferences object to be used.
     */
    RegistrationSyncTask(Context context, DPNSPreferences preferences) {
        super(context, preferences);
    }

    /**
     * Registration with the cloud messaging client happens first, so the task choice can compare
     * the new ID with the stored one. The new ID is returned whether or not a sync task ran.
     */
    @Override
    public final String call()
            throws DPNSException {
        // Load the stored registration ID on DPNS (if available)
        // and the current registration ID.
        Context context = getContext();
        DPNSPreferences preferences = (DPNSPreferences) getPreferences();
        CloudMessagingClient client = CloudMessagingClient.provideClient(context, preferences);
        String oldRegistrationId = preferences.getRegistrationId();
        String newRegistrationId = client.register();

        // This is null only when a subclass's createIncrementalTask returns null. In that case
        // nothing is sent and the ping date is not updated.
        DpnsBackgroundTask<?> syncTask = selectTask(context, preferences, oldRegistrationId, newRegistrationId);
        if (syncTask != null) {
            runSyncTask(syncTask, preferences);
        }

        return newRegistrationId;
    }

    /**
     * Priority order: a changed registration ID, then a full sync, then the subclass's incremental
     * task. Only one of them runs per call.
     */
    private DpnsBackgroundTask<?> selectTask(Context context, DPNSPreferences preferences, String oldRegistrationId,
                                             String newRegistrationId)
            throws DPNSException {

        // A registration is performed every time the registration ID changes while push is enabled.
        if (preferences.isPushEnabled() && !newRegistrationId.equals(oldRegistrationId)) {
            // A null ID from register() already fails at the equals call above. An empty one is
            // rejected here, so it is never sent as a registration.
            if (TextUtils.isEmpty(newRegistrationId)) {
                throw new DPNSException("Invalid new registration id.");
            }

            return new RegistrationTask(context, preferences);
        }

        // With push disabled, a changed registration ID does not trigger registration and falls
        // through to these checks.
        if (isSyncNeeded(preferences)) {
            return createFullSyncTask(context, preferences);
        }

        return createIncrementalTask(context, preferences);
    }

    private void runSyncTask(DpnsBackgroundTask<?> syncTask, DPNSPreferences preferences)
            throws DPNSException {
        String taskName = syncTask.getName();

        if (Logging.LOG_ENABLED) {
            String.format("Synchronizing data: %s", taskName);
        }

        try {
            syncTask.call();

            // A successful synchronization also counts as a ping.
            preferences.setLastPingDate();

            if (Logging.LOG_ENABLED) {
                String.format("Synchronization performed successfully: %s", taskName);
            }
        } catch (DPNSException | RuntimeException e) {
            if (Logging.LOG_ENABLED) {
                String.format("Synchronization failed: %s", taskName);
            }

            // DPNSException propagates unchanged. Runtime exceptions are wrapped, so callers only
            // have to handle DPNSException.
            if (e instanceof DPNSException) {
                throw (DPNSException) e;
            }

            throw new DPNSException("Failed to perform DPNS background task", e);
        }
    }

    /**
     * Creates the task that performs a full synchronization with the server.
     *
     * @param context     a context to use.
     * @param preferences the preferences to use.
     * @return a task that performs a full synchronization with the server.
     * @throws DPNSConfigurationException if configuration error occurs.
     */
    AbstractApiCall<?> createFullSyncTask(Context context, DPNSPreferences preferences)
            throws DPNSConfigurationException {
        // By default a full sync is the same registration call used when the ID changes.
        // Subclasses may override this.
        return new RegistrationTask(context, preferences);
    }

    /**
     * Checks if ping is due, based on the time of the last ping.
     *
     * @return <code>true</code> if ping is due; <code>false</code> otherwise.
     */
    synchronized boolean isPingDue() {
        Date lastPingDate = ((DPNSPreferences) getPreferences()).getLastPingDate();
        // A device that has never pinged counts from epoch 0, so a ping is always due for it.
        long lastSynchronization = lastPingDate != null ? lastPingDate.getTime() : 0;
        // Uses >=, so a ping exactly pingInterval after the last one is already due.
        return System.currentTimeMillis() - lastSynchronization >= pingInterval;
    }

    /**
     * Checks if any data has become dirty since the last sync or the last sync is too old and should be run.
     *
     * @param preferences the preferences holding the data store for schedule info.
     * @return <code>true</code> if sync is needed; <code>false</code> if everything is still fine.
     */
    boolean isSyncNeeded(DPNSPreferences preferences) {
        long lastVersion = preferences.getAppVersion();
        long currentVersion = AppVersionHelper.getVersionCode(getContext());
        // Only a higher version code forces a sync. Reinstalling an older version does not.
        if (currentVersion > lastVersion) {
            return true;
        }

        // A missing device secret means that our device is not registered on DPNS yet.
        if (TextUtils.isEmpty(preferences.getDeviceSecret())) {
            return true;
        }

        // If any parts of the data used for identifying a unique installation have changed,
        // a synchronization is needed.
        String oldAdId = preferences.getAdvertisingId();
        String adId;
        try {
            adId = CloudMessagingClient.provideClient(getContext(), preferences)
                    .getUniqueInstallationIdentifierProvider().getIdentifier(getContext());
        } catch (DPNSConfigurationException e) {
            // The identifier is treated as unknown.
            adId = null;
        }

        // An identifier that is unknown (the provider gives "") or fails to load never triggers a
        // sync, even when one was stored before.
        if (!TextUtils.isEmpty(adId) && !adId.equals(oldAdId)) {
            return true;
        }

        // If data is known to be dirty, updates are sent immediately
        // without waiting for the periodic updates.
        if (preferences.hasDirtyData()) {
            return true;
        }

        // If no full successful sync has been run yet, go for it.
        Date lastFullSyncDate = preferences.getLastFullSyncDate();
        if (lastFullSyncDate == null) {
            return true;
        }

        // If encryption is enabled but no public key is stored yet, a sync is needed.
        if (EncryptionChecker.isEncryptionEnabled(getContext()) && TextUtils.isEmpty(
                preferences.getString("encryptionPublicKey", null))) {
            return true;
        }

        // If too little time has passed since the last receive, don't go for a new one.
        Date lastReceiveDate = preferences.getLastReceiveDate();
        long currentTime = System.currentTimeMillis();

        // Avoid processing receive actions too often
        if (lastReceiveDate != null && currentTime - lastReceiveDate.getTime() <= receiveInterval) {
            return false;
        }

        // lastFullSyncDate cannot be null here because that case returned true above.
        long timeElapsed = currentTime - lastFullSyncDate.getTime();

        // If the DPNS is disabled at the moment, don't send periodic updates.
        return preferences.isPushEnabled() && timeElapsed > fullSyncInterval;
    }

    /**
     * Creates the task that performs an incremental synchronization with the server.
     *
     * @param context     a context to use.
     * @param preferences the preferences to use.
     * @return a task that performs an incremental synchronization with the server.
     * @throws DPNSConfigurationException if configuration error occurs.
     */
    abstract AbstractApiCall<?> createIncrementalTask(Context context, DPNSPreferences preferences)
            throws DPNSConfigurationException;
}
