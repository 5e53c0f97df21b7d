// Stand-in for the DPNS client's optional message-encryption module, which this app does not
// include (EncryptionChecker expects it may be missing): encryption reports as off, so no keys are
// sent and no payload is decrypted.
package com.welvelin.dpns.client.android;

import android.content.Context;

import java.util.Map;

final class DPNSEncryptionHelper {

    private DPNSEncryptionHelper() {
    }

    static boolean isEncryptionEnabled(Context context) {
        return false;
    }

    static boolean isPayloadEncrypted(Map<String, String> data) {
        return data.containsKey("PNS-Encrypted-Payload");
    }

    static Map<String, String> decryptFromJwt(Context context, String payload) throws DPNSException {
        throw new DPNSException("Message encryption is not included in this app.");
    }

    static String getPublicKeyStr(Context context) {
        return null;
    }

    static String getAuthSecretStr(Context context) {
        return null;
    }
}
