package com.welvelin.dpns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal task class for asking from the DPNS server what type of tags the current device has set.
 */
class RetrieveTagsTask extends AbstractSyncRequest<Set<String>> {
    /**
     * Constructs retrieve tags task.
     *
     * @param context     a context to use for accessing device data.
     * @param preferences the preferences to use.
     * @throws DPNSConfigurationException if DPNS configuration error occurs.
     */
    RetrieveTagsTask(Context context, DPNSPreferences preferences)
            throws DPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    protected String getName() {
        return "Retrieve tags";
    }

    @Override
    protected String getRequestMethod() {
        return "GET";
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
        // This is a read-only query, so it neither marks device data as synced nor as dirty.
        return false;
    }

    @Override
    protected boolean shouldSetDirtyDataFlag() {
        return false;
    }

    @Override
    protected Set<String> getResultForSuccess(String response)
            throws JSONException {

        Set<String> tagSet;
        JSONObject object = new JSONObject(response);
        // A missing "tags" key or an empty array both give an empty set. The result is always
        // unmodifiable.
        if (object.has("tags")) {
            JSONArray tagArray = object.getJSONArray("tags");
            // getJSONArray throws JSONException rather than returning null when the value is
            // missing or not an array.
            if (tagArray != null) {
                int tagCount = tagArray.length();
                if (tagCount > 0) {
                    // Duplicate tags in the response collapse into one entry.
                    tagSet = new HashSet<>(tagCount);
                    for (int tagIndex = 0; tagIndex < tagCount; tagIndex++) {
                        tagSet.add(tagArray.getString(tagIndex));
                    }
                } else {
                    tagSet = Collections.emptySet();
                }
            } else {
                tagSet = Collections.emptySet();
            }
        } else {
            tagSet = Collections.emptySet();
        }
        return Collections.unmodifiableSet(tagSet);
    }

    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
        // Only 200 counts as success. Other 2xx codes are not accepted.
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    protected void buildUri(Uri.Builder uriBuilder)
            throws DPNSException {
        // The device secret is required for this API call.
        if (TextUtils.isEmpty(getDeviceSecret())) {
            throw new DPNSException("Device secret is not available in Retrieve tags API call.");
        }
        super.buildUri(uriBuilder);
    }
}
