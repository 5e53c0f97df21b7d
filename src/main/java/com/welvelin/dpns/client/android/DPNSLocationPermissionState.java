/*
 * Folds a foreground flag and a background flag into one of three states. Foreground is tested
 * first, so background granted without foreground reports ALL_DENIED.
 */
package com.welvelin.dpns.client.android;

import androidx.annotation.Keep;

@Keep
public enum DPNSLocationPermissionState {
    FOREGROUND_ONLY,
    ALL_GRANTED,
    ALL_DENIED;

    static DPNSLocationPermissionState getPermissionState(boolean foregroundLocation, boolean backgroundLocation) {
        if (foregroundLocation && backgroundLocation) {
            return DPNSLocationPermissionState.ALL_GRANTED;
        } else if (foregroundLocation) {
            return DPNSLocationPermissionState.FOREGROUND_ONLY;
        } else {
            return DPNSLocationPermissionState.ALL_DENIED;
        }
    }
}
