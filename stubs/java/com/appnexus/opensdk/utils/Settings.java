/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk.utils;

public class Settings {
    private static final Settings settings = new Settings();

    /** Set when the user limits ad tracking. */
    public boolean limitTrackingEnabled = false;

    public static Settings getSettings() {
        return settings;
    }
}
