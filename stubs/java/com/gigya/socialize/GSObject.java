/* Stand-in for the Gigya socialize SDK (not served): called members only; a sign-in service that keeps the accounts it was given. */
package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object with typed getters that fall back to a default. */
public class GSObject {
    private final JSONObject json;

    public GSObject() {
        json = new JSONObject();
    }

    public GSObject(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
    }

    private GSObject(JSONObject json) {
        this.json = json;
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value instanceof GSObject ? ((GSObject) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String key, String defaultValue) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public GSObject getObject(String key) throws GSKeyNotFoundException {
        JSONObject value = json.optJSONObject(key);
        if (value == null) {
            throw new GSKeyNotFoundException("GSObject does not contain a value for key " + key);
        }
        return new GSObject(value);
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
