package com.welvelin.dpns.client.android;

import androidx.annotation.Keep;

/**
 * Factors of privacy that can be controlled by the host application when sending
 * geo location to the DPNS server
 */
@Keep
public enum DPNSGeotagPrivacy
{
    /**
     * The country code privacy factor
     */
    COUNTRY_CODE,

    /**
     * The administrative area privacy factor
     */
    ADMINISTRATIVE_AREA,

    /**
     * The sub-administrative area privacy factor
     */
    SUB_ADMINISTRATIVE_AREA,

    /**
     * The locality privacy factor
     */
    LOCALITY,

    /**
     * The sub-locality privacy factor
     */
    SUB_LOCALITY,

    /**
     * The postal code privacy factor
     */
    POSTAL_CODE;
}
