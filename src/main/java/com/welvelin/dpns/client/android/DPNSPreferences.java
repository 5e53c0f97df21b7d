/*
 * Keeps the SDK's stored settings through the get, put and remove helpers of DPNSPreferencesBase,
 * with one shared instance handed out by getInstance. Each setter writes its key and then calls
 * apply(). Importing an older preferences store happens in two steps. First, migratePreferences
 * copies one Bundle entry per call. Then migrateTask converts legacy quiet-time values and drops
 * tags that are too long. The old builder class name is resolved by MigrationClassLoader, which
 * records its result in DPNSMigrationParcelable's static fields. The notification-builder branch
 * of migratePreferences reads those fields, so it only finds a class once that loader has run.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class for storing DPNS shared preferences.
 */
class DPNSPreferences extends DPNSPreferencesBase {
    /**
     * Created under the class lock on the first getInstance call, so only that call's context
     * reaches the constructor and later contexts are ignored.
     */
    private static DPNSPreferences sInstance;

    /**
     * These strings are the stored key names and migratePreferences switches on the same
     * constants; a renamed key would no longer find values saved under the old name.
     */
    private static final String KEY_ADVERTISING_ID = "advertisingId";
    private static final String KEY_LAST_FULL_SYNC_DATE = "lastFullSyncDate";
    private static final String KEY_LAST_PING_DATE = "lastPingDate";
    private static final String KEY_LAST_RECEIVE_DATE = "lastReceiveDate";
    private static final String KEY_NOTIFICATION_BUILDER = "notificationBuilder";
    private static final String KEY_QUIET_ENABLED = "quietTimeEnabled";
    private static final String KEY_QUIET_START = "quietStartTime";
    private static final String KEY_QUIET_END = "quietEndTime";
    private static final String KEY_QUIET_ZONE = "quietTimeZone";
    private static final String KEY_SERVICE_TYPE = "serviceType";
    private static final String KEY_TAGS = "tags";

    private DPNSPreferences(Context context) {
        super(context);
    }

    /**
     * Lazily creates an instance of the DPNS preferences or provides the already created one.
     *
     * @param context The context from which the method was called.
     * @return An instance of {@link DPNSPreferences}.
     */
    static synchronized DPNSPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DPNSPreferences(context);
        }
        return sInstance;
    }

    /**
     * Converts legacy quiet-time bounds stored as epoch milliseconds into minute-of-day values,
     * and only while quiet time is enabled. Bounds of 1440 or less are taken to be minutes already
     * and left alone. For example, start 0 and end 480 stay as they are, but a start of 3600000
     * exceeds 1440, so both bounds are rebuilt through Calendar and TimeOfDay.
     */
    private synchronized void migratePreferencesQuietTime() {
        boolean isDebugEnabled = isDebugEnabled();
        if (getBoolean(KEY_QUIET_ENABLED, false)) {
            // migratePreferences writes these keys with putLong while setQuietTime writes them
            // with putInt; the catch below covers a stored value that getLong cannot return.
            try {
                long quietStartTime = getLong(KEY_QUIET_START, 0L);
                long quietEndTime = getLong(KEY_QUIET_END, 0L);
                if (quietStartTime > 1440 || quietEndTime > 1440) { // values beyond a day's minutes are millisecond timestamps
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(quietStartTime);
                    TimeOfDay start = new TimeOfDay(calendar);
                    calendar.setTimeInMillis(quietEndTime);
                    TimeOfDay end = new TimeOfDay(calendar);

                    QuietTime quietTime = new QuietTime(start, end);
                    if (isDebugEnabled) {
                        String.format("Migrating quiet time: the device won't receive push messages from %s to %s.", start, end);
                    }
                    // setQuietTime rewrites both bounds as int minutes and sets the enabled flag,
                    // which matches the getInt reads in getQuietTime.
                    setQuietTime(quietTime);
                    apply();
                }
            } catch (ClassCastException e) {
                // stored value is not convertible; leave it as is
            }
        }

        // the quiet time zone key is no longer used
        migratePreferencesRemoveKeys(new String[]{KEY_QUIET_ZONE});
    }

    /**
     * Removes stored tags that PersistentTagsEditor.validateTagLength rejects. getTags returns a
     * copy, so removals only reach storage through setTags, which also sets the dirty-data flag.
     * Nothing is written when every tag passes.
     */
    private synchronized void migratePreferencesRemoveTooLongTags() {
        Set<String> tags = getTags();
        boolean isTagCollectionModified = false;
        Iterator<String> iterator = tags.iterator();
        while (iterator.hasNext()) {
            String tagName = iterator.next();
            try {
                PersistentTagsEditor.validateTagLength(tagName);
            } catch (DPNSTagNameTooLongException e) {
                if (Logging.LOG_ENABLED) {
                    String.format("Migrating tag names: tag name exceeds %d characters, removing: %s",
                            e.getTagNameLengthLimit(), tagName);
                }
                // Removing through the iterator is what keeps the loop free of a
                // ConcurrentModificationException.
                iterator.remove();
                isTagCollectionModified = true;
            }
        }
        if (isTagCollectionModified) {
            setTags(tags);
            setDirtyData(true);
        }
    }

    /**
     * Returns the class typed as a builder only when it is assignable to PushNotificationBuilder
     * and not abstract; otherwise it returns null. Reflection reports interfaces as abstract, so
     * an interface is rejected too.
     */
    private Class<? extends PushNotificationBuilder> validatePushNotificationBuilder(Class<?> builderClass) {
        if (PushNotificationBuilder.class.isAssignableFrom(builderClass) && !Modifier.isAbstract(builderClass.getModifiers())) {
            return (Class<? extends PushNotificationBuilder>) builderClass;
        }
        return null;
    }

    /**
     * Clears both bounds as well as the flag, so getQuietTime then returns null and a later enable
     * has to supply new bounds.
     */
    public void disableQuietTime() {
        putBoolean(KEY_QUIET_ENABLED, false);
        remove(KEY_QUIET_START);
        remove(KEY_QUIET_END);
        apply();
    }

    String getAdvertisingId() {
        return getString(KEY_ADVERTISING_ID, null);
    }

    /**
     * Each date getter returns null until the matching setLast...Date call has stored the current
     * date.
     */
    Date getLastFullSyncDate() {
        return getDate(KEY_LAST_FULL_SYNC_DATE, null);
    }

    Date getLastPingDate() {
        return getDate(KEY_LAST_PING_DATE, null);
    }

    Date getLastReceiveDate() {
        return getDate(KEY_LAST_RECEIVE_DATE, null);
    }

    /**
     * A new loader is made per call, but what it resolves lands in static fields shared by all
     * instances.
     */
    @Override
    protected ClassLoader getMigrationClassLoader() {
        return new MigrationClassLoader();
    }

    /**
     * Falls back to BasicPushNotificationBuilder in three cases: no name is stored, the stored
     * name fails to load, or the class fails validation. For example, a stored "x.Missing" throws
     * ClassNotFoundException and yields the basic builder. This differs from
     * setPushNotificationBuilder(null), which stores NoPushNotificationBuilder.
     */
    public Class<? extends PushNotificationBuilder> getPushNotificationBuilder() {
        String builderClassName = getString(KEY_NOTIFICATION_BUILDER, null);
        if (builderClassName == null) {
            return BasicPushNotificationBuilder.class;
        }

        try {
            // Class.forName loads and initializes the named class before validation, so its static
            // initializers run even if it is then rejected.
            Class<? extends PushNotificationBuilder> builderClass = validatePushNotificationBuilder(Class.forName(builderClassName));
            if (builderClass != null) {
                return builderClass;
            }
            if (Logging.LOG_ENABLED) {
                String.format("Push notification builder class is invalid: %s", builderClassName);
            }
        } catch (ClassNotFoundException e) {
            if (Logging.LOG_ENABLED) {
                String.format("Push notification builder class not found: %s", builderClassName);
            }
        }
        return BasicPushNotificationBuilder.class;
    }

    /**
     * Returns null when disabled. Otherwise both bounds are read as int minutes, matching
     * setQuietTime, and a missing bound becomes TimeOfDay(0).
     */
    QuietTime getQuietTime() {
        if (getBoolean(KEY_QUIET_ENABLED, false)) {
            int startTime = getInt(KEY_QUIET_START, 0);
            int endTime = getInt(KEY_QUIET_END, 0);

            TimeOfDay start = new TimeOfDay(startTime);
            TimeOfDay end = new TimeOfDay(endTime);

            return new QuietTime(start, end);
        }
        return null;
    }

    /**
     * With no stored type this returns the Google client name, so resetServiceType and
     * setServiceTypeFirebase lead to the same result.
     */
    String getServiceType() {
        return getString(KEY_SERVICE_TYPE, "com.welvelin.dpns.client.android.DPNSGoogleCloudMessagingClient");
    }

    /**
     * Never returns null, and each call returns a new mutable set, so callers' edits stay local
     * until they pass the set to setTags.
     */
    public Set<String> getTags() {
        Set<String> tags = getStringSet(KEY_TAGS, null);

        return (tags != null) ? new HashSet<>(tags) : new HashSet<>(0);
    }

    /**
     * Copies one legacy Bundle entry per call, converting its type. Quiet bounds become longs,
     * which migrateTask later reduces to minutes. Tag arrays become sets, and a null array is
     * skipped. The builder is not read from the bundle at all; it comes from the static fields
     * that MigrationClassLoader fills. All other keys are ignored.
     */
    @Override
    protected void migratePreferences(String key, Bundle bundle) {
        switch (key) {
            case KEY_QUIET_START:
            case KEY_QUIET_END:
                // Bundle.getLong yields 0 when the entry is absent or not a long.
                putLong(key, bundle.getLong(key));
                break;

            case KEY_TAGS:
                String[] tags = bundle.getStringArray(key);
                if (tags != null) {
                    putStringSet(key, new HashSet<>(Arrays.asList(tags)));
                }
                break;

            case KEY_NOTIFICATION_BUILDER:
                Class<? extends PushNotificationBuilder> builderClass = DPNSMigrationParcelable.resolvedBuilderClass;
                String requestedClassName = DPNSMigrationParcelable.requestedClassName;
                if (requestedClassName == null) {
                    requestedClassName = "unknown class";
                }
                // With no resolved class nothing is stored, so getPushNotificationBuilder later
                // falls back to the basic builder.
                if (builderClass != null) {
                    if (isDebugEnabled()) {
                        String resolvedName = builderClass.getName();
                        if (!resolvedName.equals(requestedClassName)) {
                            String.format("The push notification builder class has been changed from %s to %s.",
                                    requestedClassName, resolvedName);
                        }
                    }
                    setPushNotificationBuilder(builderClass);
                } else if (isDebugEnabled()) {
                    String.format("Failed to migrate the push notification builder class from the old-style preferences file: %s",
                            requestedClassName);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs after the per-key copies have been stored; both steps synchronize on this instance.
     */
    @Override
    protected void migrateTask() {
        migratePreferencesQuietTime();
        migratePreferencesRemoveTooLongTags();
    }

    /**
     * Removing the key makes getServiceType return its default again.
     */
    void resetServiceType() {
        remove(KEY_SERVICE_TYPE);
        apply();
    }

    void setAdvertisingId(String advertisingId) {
        putString(KEY_ADVERTISING_ID, advertisingId);
        apply();
    }

    void setLastFullSyncDate() {
        putCurrentDate(KEY_LAST_FULL_SYNC_DATE);
        apply();
    }

    void setLastPingDate() {
        putCurrentDate(KEY_LAST_PING_DATE);
        apply();
    }

    void setLastReceiveDate() {
        putCurrentDate(KEY_LAST_RECEIVE_DATE);
        apply();
    }

    /**
     * Null is stored as NoPushNotificationBuilder's name rather than clearing the key, because a
     * missing key reads back as BasicPushNotificationBuilder.
     */
    public void setPushNotificationBuilder(Class<? extends PushNotificationBuilder> builderClass) {
        if (builderClass == null) {
            builderClass = NoPushNotificationBuilder.class;
        }
        putString(KEY_NOTIFICATION_BUILDER, builderClass.getName());
        apply();
    }

    /**
     * quietTime and both of its bounds are dereferenced directly, so none may be null;
     * DefaultDPNSClient.enableQuietTime filters out a null argument.
     */
    public void setQuietTime(QuietTime quietTime) {
        TimeOfDay start = quietTime.getStart();
        TimeOfDay end = quietTime.getEnd();
        int startTime = start.toMinutes();
        int endTime = end.toMinutes();

        putInt(KEY_QUIET_START, startTime);
        putInt(KEY_QUIET_END, endTime);
        putBoolean(KEY_QUIET_ENABLED, true);
        apply();
    }

    void setServiceTypeFirebase() {
        putString(KEY_SERVICE_TYPE, "com.welvelin.dpns.client.android.DPNSGoogleCloudMessagingClient");
        apply();
    }

    void setServiceTypeHuawei() {
        putString(KEY_SERVICE_TYPE, "com.welvelin.dpns.client.android.DPNSHuaweiCloudMessagingClient");
        apply();
    }

    /**
     * Replaces the whole stored set; callers merge with getTags first if they want to add tags.
     */
    public void setTags(Set<String> tags) {
        putStringSet(KEY_TAGS, tags);
        apply();
    }

    /**
     * Placeholder that MigrationClassLoader returns for every class name. Its CREATOR builds an
     * empty instance without reading the parcel, so a CREATOR lookup through that loader always
     * lands here. The two static fields hold the last class name requested and the last valid
     * builder class found. They are process-wide, and resolvedBuilderClass is only ever
     * overwritten, never cleared.
     */
    private static class DPNSMigrationParcelable implements Parcelable {
        @SuppressWarnings("unused")
        public static final Creator<DPNSMigrationParcelable> CREATOR = new Creator<DPNSMigrationParcelable>() {
            @Override
            public DPNSMigrationParcelable createFromParcel(Parcel parcel) {
                return new DPNSMigrationParcelable();
            }

            @Override
            public DPNSMigrationParcelable[] newArray(int size) {
                return new DPNSMigrationParcelable[size];
            }
        };

        static String requestedClassName;
        static Class<? extends PushNotificationBuilder> resolvedBuilderClass;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Instances only arise from reading, so writing them is refused.
            throw new UnsupportedOperationException("Writing is not supported.");
        }
    }

    /**
     * Delegates to the loader that loaded PushNotificationBuilder, so builder classes in the
     * current package resolve normally.
     */
    private class MigrationClassLoader extends ClassLoader {
        MigrationClassLoader() {
            super(PushNotificationBuilder.class.getClassLoader());
        }

        /**
         * Swaps fromPrefix for toPrefix and loads the result, returning null if it is not found.
         * For example, "a.b.MyBuilder" with "a.b." and "x.y." becomes "x.y.MyBuilder". className
         * must start with fromPrefix, or the substring cuts the wrong characters.
         */
        private Class<?> remapClass(String className, String fromPrefix, String toPrefix) {
            String remappedClassName = toPrefix + className.substring(fromPrefix.length());
            Class<?> remappedClass = null;
            try {
                remappedClass = super.loadClass(remappedClassName, false);
            } catch (ClassNotFoundException e) {
                // no matching class under the new package
            }
            return remappedClass;
        }

        @Override
        protected Class<DPNSMigrationParcelable> loadClass(String className, boolean resolve) {
            Class<?> clazz = null;
            DPNSMigrationParcelable.requestedClassName = className;

            try {
                clazz = super.loadClass(className, resolve);
            } catch (ClassNotFoundException e) {
                // attempt remapping both old SDK packages
                String[] oldPackages = {"hu.sanomamedia.spns.android.gcm.", "com.sanomamdc.spns.client.android."};
                String targetPackage = PushNotificationBuilder.class.getPackage().getName() + ".";
                if (className.startsWith(oldPackages[0])) {
                    clazz = remapClass(className, oldPackages[0], targetPackage);
                } else if (className.startsWith(oldPackages[1])) {
                    clazz = remapClass(className.replaceFirst("SPNS", "DPNS"), oldPackages[1], targetPackage);
                }
            }

            if (clazz != null) {
                Class<? extends PushNotificationBuilder> builderClass = validatePushNotificationBuilder(clazz);
                if (builderClass != null) {
                    DPNSMigrationParcelable.resolvedBuilderClass = builderClass;
                }
            }

            // the migration parcelable stands in for every requested class
            return DPNSMigrationParcelable.class;
        }
    }
}
