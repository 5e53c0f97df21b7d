/*
 * Fetches the inbox for this device and parses the JSON response into DPNSInboxItem objects. The
 * request URI is the server's inbox base followed by the device secret, and buildUri refuses to go
 * on without that secret. getResultForSuccess expects a top-level JSON array and reads each object
 * with readInboxItem, which hands the nested extra object to readExtra. Only HTTP 200 counts as
 * success, and the call neither sets nor clears the dirty-data flag.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class InboxDownloadTask extends AbstractApiCall<List<DPNSInboxItem>> {

    InboxDownloadTask(Context context, DPNSPreferencesBase preferences) throws DPNSConfigurationException {
        super(context, preferences);
    }

    /**
     * Reads a flat JSON object into a map. A whole number becomes a Long and any other number
     * becomes a Double; for example, 42 is stored as Long 42 and 1.5 as Double 1.5. Every
     * non-number value is read with nextString.
     */
    private Map<String, Serializable> readExtra(JsonReader reader) throws IOException {
        Map<String, Serializable> result = new HashMap<>();

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();

            Serializable value = null;

            if (reader.peek() == JsonToken.NUMBER) {
                try {
                    value = reader.nextLong();
                } catch (NumberFormatException ex) {
                    // do nothing
                }

                // A null value here means nextLong failed, so the number is tried again as a
                // double. If that also fails, the key is left out of the map.
                if (value == null) {
                    try {
                        value = reader.nextDouble();
                    } catch (NumberFormatException ex) {
                        // do nothing
                    }
                }
            } else {
                value = reader.nextString();
            }

            if (value != null) {
                result.put(key, value);
            }
        }

        reader.endObject();
        return result;
    }

    private DPNSInboxItem readInboxItem(JsonReader reader) throws IOException {
        // A fresh formatter is made for each item. The pattern has no zone, so times are parsed in
        // the device's default time zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        final DPNSInboxItem result = new DPNSInboxItem();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            switch (name) {
                case "timestamp": {
                    String timestamp = reader.nextString();
                    try {
                        result.setTimestamp(dateFormat.parse(timestamp));
                    } catch (ParseException e) {
                        // an unparsable date is left unset
                    }
                    break;
                }
                case "expiry": {
                    String expiry = reader.nextString();
                    try {
                        result.setExpiry(dateFormat.parse(expiry));
                    } catch (ParseException e) {
                        // an unparsable date is left unset
                    }
                    break;
                }
                case "title":
                    result.setTitle(reader.nextString());
                    break;
                case "text":
                    result.setText(reader.nextString());
                    break;
                case "icon": {
                    String icon = reader.nextString();
                    // An empty string leaves the URL unset. A malformed non-empty value throws
                    // MalformedURLException, an IOException, which aborts the whole parse.
                    if (!TextUtils.isEmpty(icon)) {
                        result.setIconUrl(new URL(icon));
                    }
                    break;
                }
                case "extracted": {
                    String extracted = reader.nextString();
                    if (!TextUtils.isEmpty(extracted)) {
                        result.setExtractedUrl(new URL(extracted));
                    }
                    break;
                }
                case "zip": {
                    String zip = reader.nextString();
                    if (!TextUtils.isEmpty(zip)) {
                        result.setZipUrl(new URL(zip));
                    }
                    break;
                }
                case "extra":
                    result.setExtra(readExtra(reader));
                    break;
                case "priority":
                    result.setPriority(DPNSInboxItemPriority.parse(reader.nextString()));
                    break;
                case "format":
                    result.setFormat(DPNSInboxItemFormat.parse(reader.nextString()));
                    break;
                case "retain":
                    result.setRetain(reader.nextBoolean());
                    break;
                case "popup":
                    result.setPopup(reader.nextBoolean());
                    break;
                case "id":
                    result.setRequestId(reader.nextLong());
                    break;
                default:
                    // Unknown keys are skipped together with any nested value, so extra fields in
                    // the response do not break parsing.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return result;
    }

    @Override
    List<DPNSInboxItem> getResultForSuccess(String content) throws Exception {
        // An empty body yields null, not an empty list.
        if (TextUtils.isEmpty(content)) return null;

        List<DPNSInboxItem> result = new ArrayList<>();

        JsonReader reader = new JsonReader(new StringReader(content));
        reader.beginArray();
        while (reader.hasNext()) {
            result.add(readInboxItem(reader));
        }
        reader.endArray();

        return result;
    }

    @Override
    void buildUri(Uri.Builder uriBuilder) throws DPNSException {
        final String deviceSecret = getDeviceSecret();

        if (TextUtils.isEmpty(deviceSecret)) {
            throw new DPNSException("Device secret is not available. Cannot download inbox messages for User.");
        }

        // The secret is appended as one encoded path segment after the inbox base URI.
        uriBuilder.appendPath(deviceSecret);
    }

    @Override
    Uri getBaseUri() {
        return Uri.parse(ServerUrlProvider.getInstance(getPreferences()).getUrl("inbox/"));
    }

    @Override
    protected String getName() {
        return "Download inbox";
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * This call leaves the dirty-data flag alone: it neither clears it on success nor sets it.
     */
    @Override
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    @Override
    boolean shouldSetDirtyDataFlag() {
        return false;
    }
}
