/*
 * Fetches the remote feature configuration as a cached, authenticated request and turns its JSON
 * into DeliveryHandlers. The URL is the server base plus configurations/, the DPNS secret and
 * configuration.json, and a 200 or 304 reply is accepted. createResult rebuilds the same structure
 * from preferences when a stored encryption flag exists. Each top-level feature object is read by
 * readFeatureInto, which fills a plain ToggleState or, for encryption, a FlaggedEntry with its
 * public key.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

class ConfigurationFetcher extends CachedRequest<DeliveryHandlers> {

    ConfigurationFetcher(Context context, DPNSPreferencesBase preferences) throws DPNSConfigurationException {
        super(context, preferences);
    }

    private ToggleState readFeature(@NonNull JsonReader reader) {
        return readFeatureInto(reader, new ToggleState());
    }

    /**
     * Reads one JSON object into the given holder and returns it, or returns null on an
     * IOException. The FlaggedEntry test must come first because a FlaggedEntry is also accepted
     * as a ToggleState and would otherwise lose its publicKey.
     */
    @Nullable
    private ToggleState readFeatureInto(@NonNull JsonReader reader, ToggleState featuredToggle) {
        ToggleState toggle = featuredToggle;
        try {
            reader.beginObject();
            if (toggle instanceof FlaggedEntry) {
                readEncryptionInto(reader, (FlaggedEntry) toggle);
            } else {
                readEnabledInto(reader, toggle);
            }
            reader.endObject();
        } catch (IOException e) {
            toggle = null;
        }
        return toggle;
    }

    private FlaggedEntry readEncryption(@NonNull JsonReader reader) {
        return (FlaggedEntry) readFeatureInto(reader, new FlaggedEntry());
    }

    private void readEncryptionInto(@NonNull JsonReader reader, FlaggedEntry encryptionHolder) throws IOException {

        // Unknown fields are skipped, so extra server keys do not stop parsing. enabled must be a
        // JSON boolean and publicKey a string.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("enabled".equals(name)) {
                encryptionHolder.setEnabled(reader.nextBoolean());
            } else if ("publicKey".equals(name)) {
                encryptionHolder.setValue(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
    }

    private void readEnabledInto(@NonNull JsonReader reader, ToggleState toggle) throws IOException {
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("enabled".equals(name)) {
                toggle.setEnabled(reader.nextBoolean());
            } else {
                reader.skipValue();
            }
        }
    }

    @Override
    void buildUri(Uri.Builder uriBuilder) throws DPNSException {
        try {
            // The secret becomes a path segment, so a null or empty secret is rejected before any
            // request. A DPNSConfigurationException from reading the configuration is wrapped in a
            // DPNSException.
            String dpnsSecret = getPreferences().getDpnsConfiguration().getDpnsSecret();
            if (TextUtils.isEmpty(dpnsSecret)) {
                throw new DPNSException("Failed to create DPNS configuration url. Reason: Missing DPNS secret.");
            }
            uriBuilder.appendPath(dpnsSecret);
            uriBuilder.appendPath("configuration.json");
        } catch (DPNSConfigurationException e) {
            throw new DPNSException("Failed to create DPNS configuration url.", e);
        }
    }

    @Override
    protected DeliveryHandlers createResult() {
        DeliveryHandlers result = null;
        // A null encryption flag makes createResult return null; otherwise all four handlers are
        // rebuilt from the stored preference values.
        Boolean enabled = getPreferences().isEncryptionEnabled();
        if (enabled != null) {
            result = new DeliveryHandlers();
            result.setPrimaryHandler(new ToggleState(getPreferences().isLocationSendingEnabled()));
            result.setSecondaryHandler(new ToggleState(getPreferences().isDeliveryStatisticsSendingEnabled()));
            result.setTertiaryHandler(new ToggleState(getPreferences().isInAppEnabled()));
            result.setTagsHolder(new FlaggedEntry(enabled, getPreferences().getEncryptionRemotePublicKey()));
        }
        return result;
    }


    @Override
    DeliveryHandlers getResultForSuccess(String result) throws Exception {
        // A null or empty body returns null instead of a DeliveryHandlers.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        DeliveryHandlers remoteTaskResult = new DeliveryHandlers();
        JsonReader reader = new JsonReader(new StringReader(result));
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            // Example: {"location":{"enabled":true},"encryption":{"enabled":true,"publicKey":"k"}}
            // sets the primary handler to enabled and the tags holder to enabled with key k. inApp
            // and deliveryStatistics are then not set, and unknown top-level keys are skipped.
            switch (name) {
                case "inApp":
                    remoteTaskResult.setTertiaryHandler(readFeature(reader));
                    break;
                case "location":
                    remoteTaskResult.setPrimaryHandler(readFeature(reader));
                    break;
                case "deliveryStatistics":
                    remoteTaskResult.setSecondaryHandler(readFeature(reader));
                    break;
                case "encryption":
                    remoteTaskResult.setTagsHolder(readEncryption(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return remoteTaskResult;
    }

    @Override
    Uri getBaseUri() {
        return Uri.parse(ServerUrlProvider.getServerUrl() + "configurations/");
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    protected String getName() {
        return "Configuration";
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
        // 304 Not Modified counts as success alongside 200.
        return responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    /**
     * Configuration fetches neither clear nor set the dirty-data flag, and they always send
     * authentication.
     */
    @Override
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    @Override
    boolean shouldSetDirtyDataFlag() {
        return false;
    }

    @Override
    boolean shouldUseAuthentication() {
        return true;
    }
}
