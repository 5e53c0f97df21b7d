/*
 * Static helpers that query the device and this app's own package: advertising identifier,
 * application label and version, and location permission state. The advertising-id path runs
 * fetchAdvertisingIdInfo, which checks Google Play services first and turns any failure into null,
 * then getAdvertisingId filters that result by the user's ad-tracking choice. Package lookups log
 * NameNotFoundException and return null, and the name and version getters replace that null with
 * fixed fallback text. No state is kept between calls.
 */
package app.util;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drasalor.kit.base.DKLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class DeviceAppInfo {
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo = fetchAdvertisingIdInfo(context);

        // An id is returned only when the info exists, limit-ad-tracking is off and the id is
        // non-null; any other combination yields null, so callers cannot tell opt-out apart from
        // failure.
        if (adInfo != null && !adInfo.isLimitAdTrackingEnabled() && adInfo.getId() != null) {
            return adInfo.getId();
        }

        return null;
    }

    public static AdvertisingIdClient.Info fetchAdvertisingIdInfo(Context context) {
        try {
            final int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

            // Disabled or invalid Play services return null right away instead of calling the
            // client; other statuses, such as missing or needing an update, still go on to the
            // call below and rely on the catch.
            if (availability == ConnectionResult.SERVICE_DISABLED || availability == ConnectionResult.SERVICE_INVALID) {
                return null;
            }

            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch(Exception e) {
            DKLogger.log(DKLogger.LogType.ERROR, "Failed to get AdvertisingId.", e);
        }

        return null;
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo appInfo = null;
        PackageManager pManager = context.getPackageManager();

        try {
            // Flags 0 request the basic ApplicationInfo for this app's own package name.
            appInfo = pManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DKLogger.log(DKLogger.LogType.ERROR, "Failed to get package info.", e);
        }

        return appInfo;
    }

    public static String getApplicationName(Context context) {
        PackageManager pManager = context.getPackageManager();
        ApplicationInfo appInfo = getApplicationInfo(context);

        if (appInfo != null) {
            // getApplicationLabel returns a CharSequence, so it is turned into a String here; the
            // fallback text is used only when the lookup failed.
            return String.valueOf(pManager.getApplicationLabel(appInfo));
        } else {
            return "Unknown Application Name";
        }
    }

    public static String getApplicationVersion(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);

        if (packageInfo != null) {
            // versionName comes straight from the package record and may itself be null; the
            // fallback text covers only a failed lookup.
            return packageInfo.versionName;
        } else {
            return "Unknown Application Version";
        }
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DKLogger.log(DKLogger.LogType.ERROR, "Failed to get package info.", e);
            return null;
        }
    }
    
    // True if at least one of the location permissions is granted.
    public static boolean hasLocationPermission(Context context) {
        String[] neededPermissionsV2 = {permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION};
        List<String> grantedPermissions = new ArrayList<>();

        for (String neededPermission : neededPermissionsV2) {
            // ContextCompat handles the runtime-permission check across API levels; either coarse
            // or fine location alone is enough for a true result.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, neededPermission) == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(neededPermission);
            }
        }

        return !grantedPermissions.isEmpty();
    }
}
