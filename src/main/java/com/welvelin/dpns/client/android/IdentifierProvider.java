package com.welvelin.dpns.client.android;

import android.content.Context;

/**
 * An interface for retrieving the current identifier for the device.
 */
interface IdentifierProvider {
    /**
     * May throw DPNSConfigurationException instead of returning an identifier.
     */
    String getIdentifier(Context context) throws DPNSConfigurationException;
}
