/*
 * Supplies the device's Google Play advertising id as an installation identifier. It returns an
 * empty string when there is no context or Play services cannot provide the id.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAdvertisingIdProvider implements IdentifierProvider {

    @Override
    public String getIdentifier(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // getAdvertisingIdInfo blocks while it talks to Play services, so this must run off
            // the main thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.getId();
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
            // The advertising id is not available; fall back to an empty identifier.
        }
        return "";
    }
}
