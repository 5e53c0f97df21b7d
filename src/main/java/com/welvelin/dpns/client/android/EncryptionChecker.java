package com.welvelin.dpns.client.android;

import android.content.Context;

/**
 * Helper class for checking message encryption when {@link DPNSEncryptionHelper} may be missing.
 */
class EncryptionChecker {
    /**
     * @param context Application context
     *
     * @return Whether message encryption is used for the messages sent to the application
     */
    static boolean isEncryptionEnabled(Context context) {
        // If the encryption helper is not on the classpath, the NoClassDefFoundError is caught and
        // encryption reports as off.
        try {
            return DPNSEncryptionHelper.isEncryptionEnabled(context);
        } catch (NoClassDefFoundError e) {
            // DPNSEncryptionHelper is not available
            return false;
        }
    }
}
