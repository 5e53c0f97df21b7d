/*
 * Registration request that posts the device token, the push and in-app flags, the tags and, when
 * encryption is enabled, the public key and auth secret. The server returns a device secret in a
 * response header. parseHeaders stores that secret together with the installation identifier from
 * the messaging client. Authentication is used only while no device secret is stored, and a
 * successful response records the app version and the full-sync date.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task for registration process.
 */
class RegistrationTask extends AbstractSyncRequest<Void> {

    RegistrationTask(Context context, DPNSPreferences preferences) throws DPNSConfigurationException {
        super(context, preferences);
    }

    /**
     * The first header wins; the second name is read only when the first is missing or empty.
     */
    private String getDeviceSecretFromHeaders(Map<String, List<String>> headers) {
        String deviceSecret = getHeader(headers, "X-PNS-Device-Secret");

        if (!TextUtils.isEmpty(deviceSecret)) return deviceSecret;

        // Fallback header name
        return getHeader(headers, "X-SPNS-Device-Secret");
    }

    @Override
    Void getResultForSuccess(String content) throws Exception {
        final Void result = super.getResultForSuccess(content);

        final DPNSPreferences p = (DPNSPreferences) getPreferences();

        // NOTE: the full sync has completed, record the app version and the sync date.

        p.setAppVersion(AppVersionHelper.getVersionCode(getContext()));
        p.setLastFullSyncDate();

        return result;
    }

    @Override
    protected String getPostBody() throws JSONException {
        final JSONObject result = new JSONObject();

        final DPNSPreferences p = (DPNSPreferences) getPreferences();

        final String token = p.getRegistrationId();
        // Push is reported as enabled only with a non-empty token, so an enabled flag with an
        // empty token sends false.
        final boolean push_enabled = p.isPushEnabled() && !TextUtils.isEmpty(token);

        result.put("token", token);
        result.put("push_enabled", push_enabled);
        result.put("in_app_enabled", p.isInAppEnabled());

        // The tags key is left out entirely when there are no tags.
        if (!p.getTags().isEmpty()) {
            result.put("tags", new JSONArray(p.getTags()));
        }

        if (EncryptionChecker.isEncryptionEnabled(getContext())) {
            final String publicKey = DPNSEncryptionHelper.getPublicKeyStr(getContext());
            final String authSecret = DPNSEncryptionHelper.getAuthSecretStr(getContext());

            // The two encryption values are sent together or not at all.
            if (publicKey != null && authSecret != null) {
                result.put("public_key", publicKey);
                result.put("auth_secret", authSecret);
            }
        }

        return result.toString();
    }

    @Override
    protected boolean isResponseCodeAcceptable(int code) {
        // 201 is accepted in addition to whatever the parent accepts.
        return super.isResponseCodeAcceptable(code) || code == 201;
    }

    @Override
    protected void parseHeaders(String content, Map<String, List<String>> headers) {
        boolean authenticate = shouldUseAuthentication();

        // Without headers or without a secret nothing is stored, and any earlier device secret is
        // kept.
        if (headers == null || headers.isEmpty()) {
            if (authenticate) {
                if (Logging.LOG_ENABLED) {
                }
            }
            return;
        }

        final String deviceSecret = getDeviceSecretFromHeaders(headers);

        if (TextUtils.isEmpty(deviceSecret)) {
            if (authenticate) {
                if (Logging.LOG_ENABLED) {
                }
            }
            return;
        }

        final DPNSPreferences p = (DPNSPreferences) getPreferences();
        p.setDeviceSecret(deviceSecret);

        // Failing to get the identifier only skips storing it; the device secret saved above
        // stays.
        String advertisingId = null;
        try {
            Context context = getContext();
            advertisingId = CloudMessagingClient.provideClient(context, p).getUniqueInstallationIdentifierProvider()
                    .getIdentifier(context);
        } catch (DPNSConfigurationException ex) {
            if (authenticate) {
                if (Logging.LOG_ENABLED) {
                }
            }
        }

        // An empty identifier leaves any stored advertising id untouched.
        if (!TextUtils.isEmpty(advertisingId)) {
            p.setAdvertisingId(advertisingId);
        }
    }

    @Override
    boolean shouldUseAuthentication() {
        final DPNSPreferences p = (DPNSPreferences) getPreferences();

        // use authentication only while no device secret is known
        return TextUtils.isEmpty(p.getDeviceSecret());
    }

    @Override
    protected String getName() {
        return "Registration";
    }
}
