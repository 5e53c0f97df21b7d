/*
 * Works out which location permissions are granted, either from a permission-request result or
 * from the current grants, and expresses this as a DPNSLocationPermissionState. It also requests
 * whatever is missing, choosing the permissions by Android version. Requests go through
 * ActivityCompat, so their outcome arrives in the activity's permission-result callback, where
 * getLocationPermissionResult can turn it into a state.
 */
package com.welvelin.dpns.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

@Keep
public class DPNSLocationPermissionHandler {
    /**
     * permissions and grantResults are parallel arrays. Coarse and fine share one flag, so the
     * later entry wins: fine granted followed by coarse denied gives false. A permission missing
     * from the arrays counts as denied, so a result granting only background gives ALL_DENIED.
     */
    public static DPNSLocationPermissionState getLocationPermissionResult(String[] permissions, int[] grantResults) {
        boolean fineLocation = false;
        boolean backgroundLocation = false;

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];

            if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                fineLocation = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                continue;
            }

            if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                backgroundLocation = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }

        return DPNSLocationPermissionState.getPermissionState(fineLocation, backgroundLocation);
    }

    public static DPNSLocationPermissionState getLocationPermissionState(Context context, String locationPermission) {
        boolean fineLocation = ContextCompat.checkSelfPermission(context, locationPermission) == PackageManager.PERMISSION_GRANTED;
        // Below Android 10 there is no separate background permission, so the check counts as
        // granted there.
        boolean backgroundLocation = hasBackgroundPermission(context);

        return DPNSLocationPermissionState.getPermissionState(fineLocation, backgroundLocation);
    }

    public static boolean hasBackgroundPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermissions(Activity activity, String locationPermission, int requestCode) {
        // Background location is only requested together with a foreground location permission
        if (locationPermission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return;
        }

        // Checks the given foreground permission, so a request for coarse location does not look
        // at fine.
        DPNSLocationPermissionState permissionState = DPNSLocationPermissionHandler.getLocationPermissionState(activity, locationPermission);

        // Nothing is requested once both are granted. On Android 10, background is
        // requested in the same call as the foreground permission; from Android 11 on,
        // it is requested on its own once the foreground permission is granted.
        if (permissionState == DPNSLocationPermissionState.FOREGROUND_ONLY ||
            permissionState == DPNSLocationPermissionState.ALL_DENIED) {
            // Foreground only is the default. It is used below Android 10, and on Android 11 and
            // later when nothing is granted.
            String[] permissions = new String[] { locationPermission };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (permissionState == DPNSLocationPermissionState.FOREGROUND_ONLY) {
                    permissions = new String[] { Manifest.permission.ACCESS_BACKGROUND_LOCATION };
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions = new String[] { locationPermission, Manifest.permission.ACCESS_BACKGROUND_LOCATION };
            }

            // The requestCode is handed back with the result so the caller can match it.
            ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    requestCode
            );
        }
    }
}
