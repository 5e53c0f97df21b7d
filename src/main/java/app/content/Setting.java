/*
 * Models a typed key/value setting that round-trips through JSON. The JSON constructor picks the
 * Java type of value from the type string, and toJson writes each value back in the shape that
 * constructor reads. fromJson guards construction by requiring key, type and value to be present.
 * Two helper types hold structured values: a URL template filled by placeholder replacement, and a
 * pair of cache intervals.
 */
package app.content;

import app.config2.StringArray;

import nl.mirofen.android.lib.models.content.elements.VMMediaElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class Setting {

    /**
     * Data-members
     */
    public String id;
    public String key;
    public String type;
    public Object value; // Type depends on type and could be one of: String, Long, Double, Integer, Boolean, VMMediaElement, UrlTemplate, CacheSettings, StringArray


    /**
     * Builds a setting in code without an id, so toJson omits the id key.
     */
    public Setting(String key, String type, Object value) {

        id = null;
        this.key = key;
        this.type = type;
        this.value = value;
    }


    /**
     * Tries to create a setting object from the given JSON
     *
     * @param json Source data
     * @return Created object or null.
     */
    public static Setting fromJson(JSONObject json) {

        // has is true even for a JSON null, so an object with a null value passes this check and
        // is left to the constructor.
        if ((json != null) &&
            json.has("key") &&
            json.has("type") &&
            json.has("value")) {

            return new Setting(json);
        }
        return null;
    }

    /**
     * Checks if all data-fields aren't empty
     *
     * @return TRUE if this data-object can be considered filled
     */
    public boolean isValid() {
        // An unrecognised type string leaves value null, so such a setting never validates.
        return
            (key != null) &&
            !key.isEmpty() &&
            (type != null) &&
            !type.isEmpty() &&
            (value != null);
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("type", type);
            // A StringArray, UrlTemplate, CacheSettings or image is written in the form that the
            // JSON constructor's branch for its type reads back.
            if (value instanceof StringArray) {
                json.put("value", ((StringArray) value).toJSONArray());

            } else if ((value instanceof Double) && ((Double) value).isNaN()) {
                json.put("value", JSONObject.NULL);
            } else if (value instanceof UrlTemplate) {
                json.put("value", ((UrlTemplate) value).template);
            } else if (value instanceof CacheSettings) {
                json.put("value", new JSONObject()
                        .put("wifi_cache_interval", ((CacheSettings) value).wifiCacheInterval)
                        .put("cell_cache_interval", ((CacheSettings) value).cellCacheInterval));
            } else if (value instanceof VMMediaElement) {
                json.put("value", new JSONObject()
                        .put("image_uri", ((VMMediaElement) value).imageUri)
                        .put("image_hash", ((VMMediaElement) value).imageHash));
            } else {
                json.put("value", value);
            }
            if (id != null) {
                json.put("id", id);
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Creates this data-object from the given JSON-object
     *
     * @param json JSON-object
     */
    public Setting(JSONObject json) {

        super();

        if (json != null) {
            id = json.optString("id", null);
            key = json.optString("key", null);
            type = json.optString("type", null);
            // Missing values fall back to the optX defaults: false for booleans, 0 for long and
            // integer, and NaN for interval and double.
            if (type != null) {
                if (type.equals("image")) {
                    value = VMMediaElement.fromImageFields(json.optJSONObject("value"));
                } else if (type.equals("bool") || type.equals("boolean")) {
                    value = json.optBoolean("value");
                } else if (type.equals("long")) {
                    value = json.optLong("value");
                } else if (type.equals("interval") ||
                            type.equals("double")) {
                    value = json.optDouble("value");
                } else if (type.equals("integer")) {
                    value = json.optInt("value");
                } else if (type.equals("date") ||
                    type.equals("editorial_layout") ||
                    type.equals("string") ||
                    type.equals("color") ||
                    type.equals("alignment") ||
                    type.equals("cell_style") ||
                        type.equals("access_level")) {
                    // A JSON null is kept as a Java null instead of being turned into a string.
                    value = json.isNull("value") ? null : json.optString("value");

                } else if (type.equals("url")) {
                    // url, request and string_list leave value null when the JSON value is null or
                    // has the wrong shape.
                    if (!json.isNull("value")) {
                        value = new UrlTemplate(json.optString("value"));
                    }
                } else if (type.equals("request")) {
                    JSONObject child = json.optJSONObject("value");
                    if (child != null) {
                        value = new CacheSettings(child);
                    }
                } else if (type.equals("string_list")) {
                    JSONArray elements = json.optJSONArray("value");
                    if (elements != null) {
                        value = new StringArray(elements);
                    }
                }
            }
        }
    }

    /**
     * The template is stored as given, and fill replaces every occurrence of the ((uri))
     * placeholder, so "a/((uri))/b" filled with "v" gives "a/v/b"; String.replace throws on a null
     * template or value.
     */
    public static class UrlTemplate {

        private final static CharSequence PLACEHOLDER = "((uri))";


        /* ---------- Data ---------- */

        private final String template;


        /* ---------- Operations ---------- */

        public UrlTemplate(String template) {

            this.template = template;
        }

        public String fill(String value) {

            return template.replace(PLACEHOLDER, value);
        }
    }

    /**
     * Two intervals that default to 3600 and four times that, 14400, and keep those values when
     * the no-argument constructor is used or the JSON is null.
     */
    public static class CacheSettings {

        /**
         * Data-members
         */
        public Integer wifiCacheInterval = 3600;
        public Integer cellCacheInterval = 3600 * 4;


        /**
         * Creates a json data-object from the given JSON object
         *
         * @param json JSON object to create from
         */
        public CacheSettings(JSONObject json) {
            super();
            if (json != null) {
                wifiCacheInterval = json.optInt("wifi_cache_interval", 3600);
                // The cell interval defaults to four times the wifi value just read, so a wifi
                // interval of 600 with no cell key gives 2400.
                cellCacheInterval = json.optInt("cell_cache_interval", wifiCacheInterval * 4);
            }
        }

        /**
         * Creates this data object by setting the default-values
         */
        public CacheSettings() {
            super();
        }

    }
}
