/*
 * Maps string keys to glance types in both directions through one static ArrayMap, filled by an
 * anonymous subclass's instance initializer. getGlanceType looks a key up directly, while
 * getKeyFor scans the map for the entry whose value is the given type. The map is public and
 * mutable, so any entry added or removed elsewhere changes what both lookups return.
 */
package nl.mirofen.android.lib.models.glances;

import androidx.collection.ArrayMap;

/**
 * class VMGlanceType - predefined glance types and their keys
 */
public class VMGlanceType {

    /**
     * ALERT_NOTIFICATION, PROGRAM_ALERT_DIALOG and WATCH_LIST_DIALOG have no key in
     * glanceTypesByKey, so getGlanceType never returns them and getKeyFor returns null for them.
     */
    public enum GlanceType {
        ALERT_GENERIC,
        ALERT_NOTIFICATION,
        ALERT_BROADCAST_NOTIFICATION,
        PROGRAM_ALERT_DIALOG,
        WATCH_LIST_DIALOG,

        BOARDING_LINEAR_CHANNEL_DETAIL,
        BOARDING_ONLINE_PLATFORM_DETAIL,

        BOARDING_GENERIC,
        BOARDING_FEATURE_ACCESS,
        BOARDING_FEATURES_REGISTRATION,
        BOARDING_FIRST_USE,
        BOARDING_LINEAR_PLATFORM_DETAIL,
        BOARDING_LINEAR_PLATFORM_SELECTED,
        BOARDING_LINEAR_PLATFORM_SELECTION,
        BOARDING_LOGIN,
        BOARDING_REGISTRATION_COMPLETED,
        BOARDING_REGISTRATION_ENTER,
        BOARDING_REGISTRATION_FACEBOOK_COMPLETED,
        BOARDING_REGISTRATION_FACEBOOK_FAILED,
        BOARDING_REMINDER_ACTIVATION,
        BOARDING_REMINDER_OPTIN,
        BOARDING_REMINDER_PREMIUM,
        BOARDING_REMINDER_REGISTRATION,
        BOARDING_SUBSCRIPTION_COMPLETED,
        BOARDING_SUBSCRIPTION_DONE,
        BOARDING_SUBSCRIPTION_ENTER,
        BOARDING_SUBSCRIPTION_SELECTION,
        BOARDING_TRIAL_EXPIRE,
        BOARDING_TRIAL_SELECTION;

        /**
         * True for the three ALERT_ constants and the two dialog types; every BOARDING_ constant
         * gives false.
         */
        public boolean isAlertGlance() {
            return this == ALERT_GENERIC
                    || this == ALERT_NOTIFICATION
                    || this == ALERT_BROADCAST_NOTIFICATION
                    || this == PROGRAM_ALERT_DIALOG
                    || this == WATCH_LIST_DIALOG;
        }
    }

    /**
     * The double-brace initializer creates an anonymous ArrayMap subclass whose instance block
     * runs the puts once, when this class is initialized. Each type appears as a value at most
     * once, which keeps getKeyFor's answer unique.
     */
    public static final ArrayMap<String, GlanceType> glanceTypesByKey = new ArrayMap<String, GlanceType>() {{
        put("alert.broadcast_notification", GlanceType.ALERT_BROADCAST_NOTIFICATION);
        put("alert.generic", GlanceType.ALERT_GENERIC);
        put("boarding.feature_access", GlanceType.BOARDING_FEATURE_ACCESS);
        put("boarding.features_registration", GlanceType.BOARDING_FEATURES_REGISTRATION);
        put("boarding.first_use", GlanceType.BOARDING_FIRST_USE);
        put("boarding.generic", GlanceType.BOARDING_GENERIC);
        put("boarding.linear_channel_detail", GlanceType.BOARDING_LINEAR_CHANNEL_DETAIL);
        put("boarding.linear_platform_detail", GlanceType.BOARDING_LINEAR_PLATFORM_DETAIL);
        put("boarding.linear_platform_selected", GlanceType.BOARDING_LINEAR_PLATFORM_SELECTED);
        put("boarding.linear_platform_selection", GlanceType.BOARDING_LINEAR_PLATFORM_SELECTION);
        put("boarding.login", GlanceType.BOARDING_LOGIN);
        put("boarding.online_platform_detail", GlanceType.BOARDING_ONLINE_PLATFORM_DETAIL);
        put("boarding.registration_completed", GlanceType.BOARDING_REGISTRATION_COMPLETED);
        put("boarding.registration_enter", GlanceType.BOARDING_REGISTRATION_ENTER);
        put("boarding.registration_facebook_completed", GlanceType.BOARDING_REGISTRATION_FACEBOOK_COMPLETED);
        put("boarding.registration_facebook_failed", GlanceType.BOARDING_REGISTRATION_FACEBOOK_FAILED);
        put("boarding.reminder_activation", GlanceType.BOARDING_REMINDER_ACTIVATION);
        put("boarding.reminder_optin", GlanceType.BOARDING_REMINDER_OPTIN);
        put("boarding.reminder_premium", GlanceType.BOARDING_REMINDER_PREMIUM);
        put("boarding.reminder_registration", GlanceType.BOARDING_REMINDER_REGISTRATION);
        put("boarding.subscription_completed", GlanceType.BOARDING_SUBSCRIPTION_COMPLETED);
        put("boarding.subscription_done", GlanceType.BOARDING_SUBSCRIPTION_DONE);
        put("boarding.subscription_enter", GlanceType.BOARDING_SUBSCRIPTION_ENTER);
        put("boarding.subscription_selection", GlanceType.BOARDING_SUBSCRIPTION_SELECTION);
        put("boarding.trial_expire", GlanceType.BOARDING_TRIAL_EXPIRE);
        put("boarding.trial_selection", GlanceType.BOARDING_TRIAL_SELECTION);
    }};

    /**
     * Get the glance type based on the glance key.
     * @param type  The string identifier
     * @return      The matching type, or null when not found
     */
    public static GlanceType getGlanceType(String type) {
        // Returns null for any key not in the map, including null. Since no stored value is null,
        // a null result always means the key is unknown.
        return glanceTypesByKey.containsKey(type) ? glanceTypesByKey.get(type) : null;
    }

    public static String getKeyFor(GlanceType search) {
        // Scans every key linearly and compares enum constants by identity. It returns the first
        // match in ArrayMap's iteration order, or null when the type has no key.
        for (String key : glanceTypesByKey.keySet()) {
            GlanceType value = glanceTypesByKey.get(key);

            if (value == search) {
                return key;
            }
        }
        return null;
    }
}
