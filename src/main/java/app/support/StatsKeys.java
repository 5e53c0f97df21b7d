/*
 * Holds the preference key names for usage statistics, set in the static initializer; statsKey is
 * where UsageStats stores its JSON summary.
 */
package app.support;

import app.keys.BaseKeys;

public class StatsKeys extends BaseKeys {

    public static String statsKey;
    public static String statsApKey;
    public static String statsBpKey;
    public static String statsNpKey;

    static {
        StatsKeys.statsKey = "stats";
        StatsKeys.statsBpKey = "statsBP";
        StatsKeys.statsNpKey = "statsNP";
        StatsKeys.statsApKey = "statsAP";
    }

    public StatsKeys() {
    }
}
