/*
 * Reports whether the device's active network is connected and is of one given type, mobile or
 * Wi-Fi, through one shared private check.
 */
package nl.zallevel.player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil {
    private static boolean _isConnected(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no connectivity service or no active network, when that network is
        // not connected, or when it is of the other type; on Wi-Fi, isConnectedMobile is false.
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isConnectedMobile(Context context) {
        return _isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isConnectedWifi(Context context) {
        return _isConnected(context, ConnectivityManager.TYPE_WIFI);
    }
}
