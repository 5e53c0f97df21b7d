/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

import android.location.Location;

/** SDK-wide settings that go with every request. */
public class SDKSettings {
    static String aaid;
    static boolean limitTracking;
    static Location location;
    static boolean locationEnabled = true;
    static int locationDecimalDigits = -1;
    static boolean https;

    public static void setAAID(String aaid, boolean limitTracking) {
        SDKSettings.aaid = aaid;
        SDKSettings.limitTracking = limitTracking;
    }

    public static void setLocation(Location location) {
        SDKSettings.location = location;
    }

    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    public static boolean getLocationEnabled() {
        return locationEnabled;
    }

    public static void setLocationDecimalDigits(int digits) {
        locationDecimalDigits = digits;
    }

    public static void useHttps(boolean useHttps) {
        https = useHttps;
    }
}
