/*
 * Gson fills three fields from their annotated JSON keys, and extras maps from a key of the same
 * name. Only extras is exposed.
 */
package app.remote.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RemoteCacheConfig {

    @SerializedName("cacheTime")
    private long cacheTime;
    @SerializedName("SanomaWeb")
    private String sanomaWeb;
    @SerializedName("SanomaWeb_ext")
    private String sanomaWebExt;
    private Map<String, String> extras;

    public Map<String, String> getExtras() {
        return extras;
    }
}
