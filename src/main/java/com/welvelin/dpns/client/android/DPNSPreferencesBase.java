/*
 * Keeps the SDK's settings and state in one SharedPreferences file: configuration, registration id
 * and device secret, feature switches, a per-URL HTTP header cache and the pending delivery
 * statuses. The constructor runs the migrations on every new instance. It reads an old parcel
 * file, removes obsolete keys, calls a subclass hook, and copies entries from the legacy
 * preferences file with their key prefix renamed. Setters write through the store and then apply.
 * Changing the application secret or a custom server address drops the stored device secret.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An internal class containing constants for keys used in the
 * shared preferences.
 */
abstract class DPNSPreferencesBase extends SharedPreferencesStore {

    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static final String KEY_DEVICE_SECRET = "deviceSecret";

    private static final String CONFIG_KEY_GCM_SENDER_ID = "gcmSender";
    private static final String CONFIG_KEY_DPNS_APP_SECRET = "dpnsSecret";
    private static final String CONFIG_KEY_DEBUG = "debug";

    private static final String KEY_CUSTOM_PING_SERVER = "customPingServer";
    private static final String KEY_CUSTOM_SERVER = "customServer";
    private static final String KEY_LOCATION_SENDING_ENABLED = "locationSendingEnabled";
    private static final String KEY_LOCATION_UPDATES_ENABLED = "locationEnabled";
    private static final String KEY_IN_APP_ENABLED = "inAppEnabled";
    private static final String KEY_ENCRYPTION_ENABLED = "encryptionEnabled";
    private static final String KEY_ENCRYPTION_REMOTE_PUBLIC_KEY = "encryptionRemotePublicKey";
    /**
     * Only the presence of this key marks dirty data; its stored value is never read.
     */
    private static final String KEY_DIRTY_DATA = "dirty_data";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_QUIET_ENABLED = "quietTimeEnabled";
    /**
     * Holds the serialised list of per-URL HTTP header caches used by cached requests.
     */
    private static final String KEY_CONNECTION_CACHE_LIST = "connectionCacheList";
    private static final String KEY_DELIVERY_STATISTICS_SENDING_ENABLED = "deliveryStatisticsSendingEnabled";
    private static final String KEY_PENDING_DELIVERY_STATUSES = "pendingDeliveryStatuses";

    /**
     * The next four keys are obsolete and are only removed during migration.
     */
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_LIGHTS = "lights";
    private static final String KEY_SENDER_IDS = "senderIds";

    /**
     * Name of the preferences file; the legacy file name is derived from it by replacing the
     * leading DPNS with SPNS.
     */
    private static final String SHARED_PREFERENCES_NAME = "DPNS client SDK for Android";
    /**
     * App-private file in which older storage kept its parcel data; it is deleted after a
     * successful migration.
     */
    private static final String OLD_FILE_NAME = "push.prefs";

    DPNSPreferencesBase(Context context) {
        super(context, SHARED_PREFERENCES_NAME);
        // Migration runs inside this constructor, so overrides of migrateTask,
        // getMigrationClassLoader and migratePreferences run before the subclass constructor body
        // and cannot rely on subclass fields.
        migrate(context);
    }

    /**
     * Returns the stored cache list, or a new empty list when none is stored or the stored object
     * has another type; callers change it and write it back.
     */
    private DPNSHTTPHeaderCacheList getDPNSHTTPHeaderCacheList() {
        Serializable connectionCacheList = getSerializable(
                KEY_CONNECTION_CACHE_LIST, new DPNSHTTPHeaderCacheList());
        if (connectionCacheList != null && connectionCacheList instanceof DPNSHTTPHeaderCacheList) {
            return (DPNSHTTPHeaderCacheList) connectionCacheList;
        }
        return new DPNSHTTPHeaderCacheList();
    }

    /**
     * A missing value and an empty value both count as unconfigured and throw, for example "The
     * DPNS application secret is not configured properly".
     */
    private String getNonNullStringPreference(String key, String errorMessageObjectName)
            throws DPNSConfigurationException {
        String value = getString(key, null);
        if (value == null || value.length() == 0) {
            String errorMessage = String.format(
                    "The %s is not configured properly", errorMessageObjectName);
            throw new DPNSConfigurationException(errorMessage); // NOSONAR
        }

        return value;
    }

    /**
     * The parcel data is read first, so the key removals that follow also clear obsolete keys it
     * brought in; the legacy copy runs last. Any exception stops the remaining steps and is
     * swallowed, so construction still completes.
     */
    private void migrate(final Context context) {
        try {
            migratePreferencesFromParcel(context);
            migratePreferencesRemoveBuilderParameters();
            migratePreferencesRemoveRegisteredSenderIds();
            migratePreferencesRemoveInvalidRegistrationId();
            migrateTask();

            migratePreferencesFromLegacy(context);
        } catch (Exception e) {
            // migration failures are ignored
        }
    }

    private synchronized void migratePreferencesFromLegacy(Context context) {
        // For "DPNS client SDK for Android" this gives "SPNS client SDK for Android".
        String legacyName = SHARED_PREFERENCES_NAME.replaceFirst("^DPNS", "SPNS");
        SharedPreferences spnsPrefs = context.getSharedPreferences(legacyName, Context.MODE_PRIVATE);
        Map<String, ?> oldPreferences = spnsPrefs.getAll();
        for (Map.Entry<String, ?> entry : oldPreferences.entrySet()) {
            // Only a leading spns is renamed, so a key spnsFoo becomes dpnsFoo; other keys are
            // copied with their names unchanged.
            String newKey = entry.getKey().replaceFirst("^spns", "dpns");
            Object value = entry.getValue();
            put(newKey, value);
        }
        apply();

        // The legacy file is emptied only after the copied values were applied, so later
        // constructions find nothing left to copy.
        spnsPrefs.edit().clear().apply();
    }

    /**
     * Migrates the preferences stored in the old parcel file, if there is one.
     * @param context application context
     */
    private synchronized void migratePreferencesFromParcel(Context context) {
        final boolean logEnabled = isDebugEnabled();

        // A missing file makes openFileInput throw FileNotFoundException, an IOException, so the
        // usual case of having nothing to migrate ends quietly here.
        try (FileInputStream dis = context.openFileInput(OLD_FILE_NAME)) {
            byte[] inputBuffer = StreamUtils.readFully(dis);
            parseAndProcessParcelData(context, inputBuffer, logEnabled);
        } catch (IOException e) {
            // no parcel file or it could not be read
        }
    }

    /**
     * Removes the obsolete vibrate, sound and lights preferences.
     */
    private synchronized void migratePreferencesRemoveBuilderParameters() {
        String[] keys = new String[]{
                KEY_VIBRATE,
                KEY_SOUND,
                KEY_LIGHTS
        };
        migratePreferencesRemoveKeys(keys);
    }

    /**
     * Removes the stored registration id if it is contained in
     * {@code TimingConstants.allowedSenders}.
     */
    private synchronized void migratePreferencesRemoveInvalidRegistrationId() {
        final String[] keys = new String[]{
                KEY_REGISTRATION_ID
        };

        final String registrationId = getRegistrationId();
        if (TextUtils.isEmpty(registrationId)) {
            return;
        }

        // A stored registration id found in the allowed senders is removed; any other id is kept.
        if (TimingConstants.allowedSenders.contains(registrationId)) {
            migratePreferencesRemoveKeys(keys);
        }
    }

    /**
     * Removes the obsolete sender ids preference.
     */
    private synchronized void migratePreferencesRemoveRegisteredSenderIds() {
        final String[] keys = new String[]{
                KEY_SENDER_IDS
        };
        migratePreferencesRemoveKeys(keys);
    }

    /**
     * Reads the preferences from the parcel data and removes the parcel file
     * when the data is read successfully.
     *
     * @param context any suitable context
     * @param data raw data from the preferences parcel
     * @param logEnabled whether debug mode is enabled
     */
    private void parseAndProcessParcelData(final Context context, final byte[] data, final boolean logEnabled) {
        // Parcel objects come from a pool, so the finally block recycles this one on every path.
        Parcel parcel = Parcel.obtain();

        try {
            ClassLoader classLoader = getMigrationClassLoader();
            Bundle bundle = new Bundle(classLoader);

            // The position is reset to 0 after unmarshalling so that the bundle reads from the
            // start of the data.
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);

            bundle.readFromParcel(parcel);
            // Keys not handled below go to the migratePreferences hook, which ignores them unless
            // a subclass overrides it.
            for (String key : bundle.keySet()) {
                if (key == null) {
                    continue;
                }
                switch (key) {
                    case KEY_QUIET_ENABLED:
                        // boolean flags are copied as they are
                        putBoolean(key, bundle.getBoolean(key));
                        break;
                    case KEY_DIRTY_DATA:
                        // the dirty flag is stored only as present or absent
                        setDirtyData(bundle.getBoolean(key));
                        break;
                    default:
                        DPNSPreferencesBase.this.migratePreferences(key, bundle);
                }
            }
            // The file is deleted only after the values were applied; a RuntimeException from
            // corrupt data skips the delete, so the file is read again on the next construction.
            apply();

            context.deleteFile(OLD_FILE_NAME);
        } catch (RuntimeException runtimeException) {
            // corrupted parcel data is ignored
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Hook for subclass migrations; it runs after the key removals and before the legacy copy.
     */
    protected void migrateTask() {
    }

    /**
     * The Bundle uses this loader for any Parcelable or Serializable classes held in the parcel.
     */
    protected ClassLoader getMigrationClassLoader() {
        return ClassLoader.getSystemClassLoader();
    }

    /**
     * Removes only the keys that are set, then applies once after the loop.
     */
    synchronized void migratePreferencesRemoveKeys(String[] keys) {
        final boolean logEnabled = isDebugEnabled();
        for (String key : keys) {
            if (isSet(key)) {
                if (logEnabled) {
                    String.format("Removing the obsolete '%s' preference.", key);
                }
                remove(key);
            }
        }
        apply();
    }

    /**
     * dpnsSecret must not be null, since equals is called on it below.
     */
    void setDPNSConfiguration(DPNSConfiguration dpnsConfiguration) {
        String gcmSenderId = dpnsConfiguration.getGcmSender();
        String dpnsSecret = dpnsConfiguration.getDpnsSecret();
        // The old secret is read before the new one is written; otherwise the comparison below
        // would always match.
        String oldSecret = getString(CONFIG_KEY_DPNS_APP_SECRET, null);
        putString(CONFIG_KEY_GCM_SENDER_ID, gcmSenderId);
        putString(CONFIG_KEY_DPNS_APP_SECRET, dpnsSecret);
        putBoolean(CONFIG_KEY_DEBUG, dpnsConfiguration.isDebug());

        // invalidate the device secret when the application secret changes
        if (!dpnsSecret.equals(oldSecret)) {
            remove(KEY_DEVICE_SECRET);
        }

        apply();
    }

    /**
     * Returns null when the flag was never stored, so callers can tell unset apart from false.
     */
    Boolean isEncryptionEnabled() {
        if (isSet(KEY_ENCRYPTION_ENABLED)) {
            return getBoolean(KEY_ENCRYPTION_ENABLED, false);
        }
        return null;
    }

    void setEncryptionEnabled(Boolean encryptionEnabled) {
        putBoolean(KEY_ENCRYPTION_ENABLED, encryptionEnabled);
        apply();
    }

    String getEncryptionRemotePublicKey() {
        return getString(KEY_ENCRYPTION_REMOTE_PUBLIC_KEY, null);
    }

    void setEncryptionRemotePublicKey(String publicKey) {
        putString(KEY_ENCRYPTION_REMOTE_PUBLIC_KEY, publicKey);
        apply();
    }

    String getCustomPingServer() {
        return getString(KEY_CUSTOM_PING_SERVER, null);
    }

    /**
     * A new non-empty value that differs from the old one clears the device secret, and an empty
     * or null value always clears it. Setting the same value again keeps it, so "a" then "a" keeps
     * the secret and "a" then "b" drops it. An empty value removes the key rather than storing it.
     */
    void setCustomPingServer(String customPingServer) {
        String oldValue = getCustomPingServer();
        if (TextUtils.isEmpty(customPingServer) || !customPingServer.equals(oldValue)) {
            setDeviceSecret(null);
        }
        if (!TextUtils.isEmpty(customPingServer)) {
            putString(KEY_CUSTOM_PING_SERVER, customPingServer);
        } else {
            remove(KEY_CUSTOM_PING_SERVER);
        }
        apply();
    }

    String getCustomServer() {
        return getString(KEY_CUSTOM_SERVER, null);
    }

    /**
     * Follows the same rules as setCustomPingServer, for the main server address.
     */
    void setCustomServer(String customServer) {
        String oldValue = getCustomServer();
        if (TextUtils.isEmpty(customServer) || !customServer.equals(oldValue)) {
            setDeviceSecret(null);
        }
        if (!TextUtils.isEmpty(customServer)) {
            putString(KEY_CUSTOM_SERVER, customServer);
        } else {
            remove(KEY_CUSTOM_SERVER);
        }
        apply();
    }

    boolean isLocationSendingEnabled() {
        return getBoolean(KEY_LOCATION_SENDING_ENABLED, true);
    }

    void setLocationSendingEnabled(boolean enabled) {
        putBoolean(KEY_LOCATION_SENDING_ENABLED, enabled);
        apply();
    }

    public void setAutomaticLocationUpdates(boolean enabled) {
        putBoolean(KEY_LOCATION_UPDATES_ENABLED, enabled);
        apply();
    }

    public boolean isAutomaticLocationUpdatesEnabled() {
        return getBoolean(KEY_LOCATION_UPDATES_ENABLED, false);
    }

    /**
     * Throws when the application secret is missing or empty; the sender id may still be null.
     */
    public DPNSConfiguration getDpnsConfiguration() throws DPNSConfigurationException {
        DPNSConfiguration config = new DPNSConfiguration();
        config.setGcmSender(getGCMSender());
        config.setDpnsSecret(getDPNSSecret());
        config.setDebug(isDebugEnabled());
        return config;
    }

    public String getGCMSender() {
        return getString(CONFIG_KEY_GCM_SENDER_ID, null);
    }

    String getDPNSSecret() throws DPNSConfigurationException {
        return getNonNullStringPreference(CONFIG_KEY_DPNS_APP_SECRET, "DPNS application secret");
    }

    public boolean isDebugEnabled() {
        return getBoolean(CONFIG_KEY_DEBUG, false);
    }

    public String getRegistrationId() {
        return getString(KEY_REGISTRATION_ID, null);
    }

    public void setRegistrationId(String registrationId) {
        putString(KEY_REGISTRATION_ID, registrationId);
        apply();
    }

    public boolean isPushEnabled() {
        return getBoolean(KEY_ENABLED, false);
    }

    public void setPushEnabled(boolean enabled) {
        putBoolean(KEY_ENABLED, enabled);
        apply();
    }

    public String getDeviceSecret() {
        return getString(KEY_DEVICE_SECRET, null);
    }

    public void setDeviceSecret(String deviceSecret) {
        putString(KEY_DEVICE_SECRET, deviceSecret);
        apply();
    }

    /**
     * Tries long first and then int, and returns 0 when nothing is stored or the value has neither
     * type.
     */
    long getAppVersion() {
        try {
            return getLong(KEY_APP_VERSION, 0L);
        } catch (ClassCastException e) {
            // the value may be stored as an integer
            try {
                return getInt(KEY_APP_VERSION, 0);
            } catch (ClassCastException ignored) {
                return 0L;
            }
        }
    }

    void setAppVersion(long appVersion) {
        putLong(KEY_APP_VERSION, appVersion);
        apply();
    }

    /**
     * Finds the entry through indexOf with a probe that holds only the URL, so a match depends on
     * how DPNSHTTPHeaderCache defines equals.
     */
    DPNSHTTPHeaderCache getDPNSHTTPHeaderCache(String url) {
        List<DPNSHTTPHeaderCache> connectionList = getDPNSHTTPHeaderCacheList();
        if (connectionList.isEmpty()) {
            return null;
        }

        DPNSHTTPHeaderCache cache = new DPNSHTTPHeaderCache();
        cache.setUrl(url);

        DPNSHTTPHeaderCache cachedItem = null;
        int idx = connectionList.indexOf(cache);
        if (idx != -1) {
            cachedItem = connectionList.get(idx);
        }

        return cachedItem;
    }

    /**
     * An existing equal entry is removed and the new one appended, so the list stays in order of
     * last update; updating A in [A, B] gives [B, A'].
     */
    void setDPNSHTTPHeaderCache(DPNSHTTPHeaderCache connection) {
        List<DPNSHTTPHeaderCache> connectionList = getDPNSHTTPHeaderCacheList();

        int idx = connectionList.indexOf(connection);
        if (idx != -1) {
            // Remove and insert to the end of the list.
            connectionList.remove(idx);
        }
        // Add object if not contained
        // or re-insert the object at the end of the list.
        connectionList.add(connection);

        setConnectionCacheList((ArrayList<DPNSHTTPHeaderCache>) connectionList);
    }

    /**
     * When serialisation throws an IOException, nothing is applied.
     */
    private void setConnectionCacheList(ArrayList<DPNSHTTPHeaderCache> connectionCacheList) {
        try {
            putSerializable(KEY_CONNECTION_CACHE_LIST, connectionCacheList);
            apply();
        } catch (IOException e) {
            // serialization failures are ignored
        }
    }

    public void setInAppEnabled(boolean enabled) {
        putBoolean(KEY_IN_APP_ENABLED, enabled);
        apply();
    }

    public boolean isInAppEnabled() {
        return getBoolean(KEY_IN_APP_ENABLED, true);
    }

    /**
     * hasDirtyData checks only presence, so false removes the key rather than storing false.
     */
    void setDirtyData(boolean dirty) {
        if (dirty) {
            putBoolean(KEY_DIRTY_DATA, true);
        } else {
            remove(KEY_DIRTY_DATA);
        }

        apply();
    }

    public boolean hasDirtyData() {
        return isSet(KEY_DIRTY_DATA);
    }

    void setDeliveryStatisticsSendingEnabled(boolean enabled) {
        putBoolean(KEY_DELIVERY_STATISTICS_SENDING_ENABLED, enabled);
        apply();
    }

    public boolean isDeliveryStatisticsSendingEnabled() {
        return getBoolean(KEY_DELIVERY_STATISTICS_SENDING_ENABLED, true);
    }

    /**
     * Returns the stored list, or a new empty list, for callers that change it and write it back
     * through setPendingDeliveryStatuses.
     */
    synchronized List<DPNSDeliveryStatisticsStatus> getPendingDeliveryStatuses() {
        Serializable serializedList = getSerializable(KEY_PENDING_DELIVERY_STATUSES, new ArrayList<DPNSDeliveryStatisticsStatus>());

        if (serializedList != null) {
            return (List<DPNSDeliveryStatisticsStatus>) serializedList;
        }
        return new ArrayList<>();
    }

    /**
     * A null or empty list removes the key instead of storing an empty list. Copying into an
     * ArrayList gives a serialisable list whatever list type was passed in.
     */
    synchronized void setPendingDeliveryStatuses(final List<DPNSDeliveryStatisticsStatus> statuses) {
        if (statuses == null || statuses.isEmpty()) {
            remove(KEY_PENDING_DELIVERY_STATUSES);
        } else {
            try {
                putSerializable(KEY_PENDING_DELIVERY_STATUSES, new ArrayList<>(statuses));
            } catch (IOException e) {
                // serialization failures are ignored
            }
        }
        apply();
    }

    /**
     * Drops every stored status that is equal to one in deliveredStatuses and writes back the
     * rest; if none remain, the key is removed. Because the method is synchronized, this
     * read-modify-write cannot interleave with the other synchronized calls on the same instance.
     */
    synchronized void removePendingDeliveryStatuses(List<DPNSDeliveryStatisticsStatus> deliveredStatuses) {
        final List<DPNSDeliveryStatisticsStatus> stored = getPendingDeliveryStatuses();
        final Iterator<DPNSDeliveryStatisticsStatus> storedIterator = stored.iterator();

        while (storedIterator.hasNext()) {
            final DPNSDeliveryStatisticsStatus storedValue = storedIterator.next();

            if (deliveredStatuses.contains(storedValue)) {
                storedIterator.remove();
            }
        }
        setPendingDeliveryStatuses(stored);
    }

    /**
     * Replaces each stored status equal to a given one with the given instance, keeping its
     * position; statuses not already stored are not added.
     */
    synchronized void updatePendingDeliveryStatuses(List<DPNSDeliveryStatisticsStatus> statuses) {
        final List<DPNSDeliveryStatisticsStatus> stored = getPendingDeliveryStatuses();

        for (DPNSDeliveryStatisticsStatus status: statuses) {
            int indexOf = stored.indexOf(status);
            if (indexOf != -1) {
                stored.set(indexOf, status);
            }
        }

        setPendingDeliveryStatuses(stored);
    }

    /**
     * Hook for parcel keys that parseAndProcessParcelData does not handle; by default their values
     * are lost when the parcel file is deleted.
     */
    protected void migratePreferences(String key, Bundle bundle) {
    }

}
