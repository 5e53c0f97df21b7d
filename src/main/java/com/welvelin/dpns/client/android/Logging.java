package com.welvelin.dpns.client.android;

/**
 * Internal class for the push notification SDK. This class is package-protected, so it is not accessible by the client applications that
 * integrate the SDK.
 */
final class Logging {
    /**
     * Whether the SDK's diagnostic logging is enabled.
     */
    static boolean LOG_ENABLED = true;

    /**
     * The field is static, so this switches logging for the whole process.
     */
    static void setLogEnabled(boolean enabled) {
        LOG_ENABLED = enabled;
    }
}
