/*
 * Restricts int values annotated with it to four location request priorities. It keeps only source
 * retention, so the check happens at compile time. Each constant is copied from the matching Play
 * Services LocationRequest priority.
 */
package com.welvelin.dpns.client.android;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import com.google.android.gms.location.LocationRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
@IntDef(
    value = {
        DPNSLocationRequestPriority.PRIORITY_HIGH_ACCURACY,
        DPNSLocationRequestPriority.PRIORITY_BALANCED_POWER_ACCURACY,
        DPNSLocationRequestPriority.PRIORITY_LOW_POWER,
        DPNSLocationRequestPriority.PRIORITY_NO_POWER
    }
)
public @interface DPNSLocationRequestPriority {
    // Equal to the LocationRequest values, so a value can be passed straight to
    // LocationRequest.setPriority.
    int PRIORITY_HIGH_ACCURACY = LocationRequest.PRIORITY_HIGH_ACCURACY;
    int PRIORITY_BALANCED_POWER_ACCURACY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    int PRIORITY_LOW_POWER = LocationRequest.PRIORITY_LOW_POWER;
    int PRIORITY_NO_POWER = LocationRequest.PRIORITY_NO_POWER;
}
