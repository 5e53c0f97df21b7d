package common;

import android.content.Context;

/**
 * Kind of device the app runs on.
 */
public class DeviceTypes {

    /**
     * A tablet has a smallest screen width of 600dp or more.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
