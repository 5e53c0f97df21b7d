/*
 * Reads the app's own version code from the package manager and yields 0 when the package info
 * cannot be loaded; getVersionCode passes the result of getPackageInfo into getVersionCodeFrom.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

class AppVersionHelper {

    static long getVersionCode(Context context) {
        return getVersionCodeFrom(getPackageInfo(context));
    }

    /**
     * On API 28 and later getLongVersionCode is used, which also carries versionMajor in its upper
     * 32 bits. Older releases only have the int versionCode field, which is deprecated from 28,
     * hence the suppression. A null package info gives 0.
     */
    @SuppressWarnings("deprecation")
    static long getVersionCodeFrom(PackageInfo packageInfo) {
        long version = 0;

        if (packageInfo == null) {
            return version;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            version = packageInfo.getLongVersionCode();
        } else {
            version = packageInfo.versionCode;
        }

        return version;
    }

    static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();

        try {
            // Flags 0 ask only for the basic fields, which include the version code. A
            // NameNotFoundException leaves the result null, and getVersionCodeFrom turns that into
            // 0.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The package info stays null.
        }

        return packageInfo;
    }
}
