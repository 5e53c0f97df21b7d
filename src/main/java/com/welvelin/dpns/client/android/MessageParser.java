/*
 * Converts push data into DefaultDPNSMessage objects. buildMessage reads a raw data map from the
 * push service, and fromIntent restores a message from intent extras. Map parsing removes the
 * recognized PNS- or SPNS- fields and URL-decodes texts and extras. It can also replace an
 * encrypted payload with its decrypted entries, and keeps everything left over as extra data.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Internal message serialization helper.
 */
class MessageParser {

    private static String decodeExtraValue(String key, String value) {
        // Values are URL-decoded as UTF-8, so + becomes a space: a%20b+c decodes to "a b c". A
        // malformed escape such as %zz throws IllegalArgumentException, which is caught here and
        // yields null, and callers then drop the value.
        if (value != null) {
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | RuntimeException e) {
                value = null;
            }
        }

        return value;
    }

    static DPNSMessage fromIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Map<String, String> extraData = new HashMap<>();
                // Only String values of the nested extra bundle are kept, because Bundle.getString
                // returns null for other types.
                Bundle aBundle = bundle.getBundle("com.welvelin.dpns.client.android.extra");
                if (aBundle != null) {
                    for (String key : aBundle.keySet()) {
                        String aValue = aBundle.getString(key);
                        if (aValue != null) {
                            extraData.put(key, aValue);
                        }
                    }
                }
                // Missing extras fall back to Bundle defaults. The request id becomes 0, so it is
                // never null here. Priorities, sent time and TTL become 0, encryption false, and
                // the texts null.
                return new DefaultDPNSMessage(bundle.getLong("PNS-Request-Id"), extraData, bundle.getString("com.welvelin.dpns.client.android.title"),
                                              bundle.getString("com.welvelin.dpns.client.android.subtitle"),
                                              bundle.getString("com.welvelin.dpns.client.android.text"), bundle.getString("com.welvelin.dpns.client.android.imageUrl"),
                                              bundle.getInt("com.welvelin.dpns.client.android.originalPriority"),
                                              bundle.getInt("com.welvelin.dpns.client.android.priority"),
                                              bundle.getInt("com.welvelin.dpns.client.android.sentTime"),
                                              bundle.getInt("com.welvelin.dpns.client.android.ttl"),
                                              bundle.getBoolean("com.welvelin.dpns.client.android.encryption"));
            }
        }
        return null;
    }

    private static String removeDecodedValue(Map<String, String> data, String key) {
        String value = data.remove(key);

        return decodeExtraValue(key, value);
    }

    private static String removeDecodedValueOrFallback(Map<String, String> data, String key, String fallbackKey) {
        String retVal;

        // The primary key wins whenever it is present, even with a null value, and only the chosen
        // key is removed. Example: with both PNS-Message-Title=A and SPNS-Message-Title=B, title
        // is A and SPNS-Message-Title stays in data, so it ends up in the extras.
        if (data.containsKey(key)) {
            retVal = removeDecodedValue(data, key);
        } else {
            retVal = removeDecodedValue(data, fallbackKey);
        }

        return retVal;
    }

    private static String getDecodedValue(Map<String, String> data, String key) {
        String value = data.get(key);
        return decodeExtraValue(key, value);
    }

    static DefaultDPNSMessage buildMessage(Context context, Map<String, String> data, int originalPriority, int priority, long sentTime, int ttl) throws DPNSException {
        // A payload counts as encrypted only when encryption is enabled for this context and
        // DPNSEncryptionHelper.isPayloadEncrypted also accepts the data.
        boolean isEncrypted = EncryptionChecker.isEncryptionEnabled(context) && DPNSEncryptionHelper.isPayloadEncrypted(data);
        return buildMessageWithEncryption(context, data, originalPriority, priority, sentTime, ttl, isEncrypted);
    }

    /**
     * Mutates data: recognized fields and the encrypted payload are removed, so callers must not
     * expect the map to keep its original content.
     */
    static DefaultDPNSMessage buildMessageWithEncryption(Context context, Map<String, String> data, int originalPriority, int priority, long sentTime, int ttl, boolean isEncrypted)
            throws DPNSException {
        String requestIdName = "PNS-Request-Id";
        // PNS-Request-Id is preferred, and SPNS-Request-Id is looked up only when the PNS key is
        // absent.
        if (!data.containsKey(requestIdName)) {
            requestIdName = "SPNS-Request-Id";
        }
        String requestId = null;
        Long requestNumber = null;
        if (data.containsKey(requestIdName) && !TextUtils.isEmpty(requestId = data.get(requestIdName))) {
            try {
                // Example: 42 becomes 42L and the key is removed. A non-numeric or empty id leaves
                // requestNumber null and the key in data, so it is copied into the extras below.
                requestNumber = Long.valueOf(requestId);
                data.remove(requestIdName);
            } catch (NumberFormatException e) {
                requestNumber = null;
            }
        }

        String title = removeDecodedValueOrFallback(data, "PNS-Message-Title", "SPNS-Message-Title");
        String subtitle = removeDecodedValueOrFallback(data, "PNS-Message-Subtitle", "SPNS-Message-Subtitle");
        String imageUrl = removeDecodedValueOrFallback(data, "PNS-Image-URL", "SPNS-Image-URL");
        String text = null;

        // Text follows the same PNS-then-SPNS order, and stays null when neither key is present.
        if (data.containsKey("PNS-Message-Text")) {
            text = removeDecodedValue(data, "PNS-Message-Text");
        } else if (data.containsKey("SPNS-Message-Text")) {
            text = removeDecodedValue(data, "SPNS-Message-Text");
        }
        Map<String, String> extraData = new HashMap<>(data.size());
        // Iterate over a copy of the keys, because the encrypted payload is removed from the data while iterating.
        for (String key : new ArrayList<>(data.keySet())) {
            String aValue;
            // Decrypted entries are added without URL-decoding and share extraData with the plain
            // keys, so a key present in both keeps whichever value is written last in key order.
            // When isEncrypted is false, the payload is decoded and kept like any other extra.
            // Values that fail to decode are dropped.
            if ("PNS-Encrypted-Payload".equals(key) && isEncrypted) {
                aValue = data.get(key);
                Map<String, String> decryptedValues = DPNSEncryptionHelper.decryptFromJwt(context, aValue);
                extraData.putAll(decryptedValues);
                data.remove(key);
            } else if ((aValue = getDecodedValue(data, key)) != null) {
                extraData.put(key, aValue);
            }
        }
        return new DefaultDPNSMessage(requestNumber, extraData, title, subtitle, text, imageUrl, originalPriority, priority, sentTime, ttl, isEncrypted);
    }
}
