package common;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Kind of device the app runs on.
 */
public class DeviceTypes {

    /**
     * A tablet has a smallest screen width of 600dp or more.
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }
}
