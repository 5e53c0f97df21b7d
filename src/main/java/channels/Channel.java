package channels;

import org.json.JSONObject;

/**
 * One TV channel of the tv_channels list: its id, code, name, logo image path and the logo's
 * timestamp (used to refresh the cached bitmap).
 */
public class Channel {
    public String id;
    public String code;
    public String name;
    /** Path of the logo image, resolved against the image base by the caller. */
    public String logo;
    /** Drawable shown while the logo loads; 0 for none. */
    public int iconId = 0;
    public int timestamp;
    public int position;
    public boolean hidden;
    public boolean selected;
    /** Stream URL for watching live, or null. */
    public String liveUrl;

    public Channel(JSONObject json) {
        id = json.optString("id", null);
        code = json.optString("code", id);
        name = json.optString("name", code);
        logo = json.optString("logo", null);
        timestamp = json.optInt("ts", 0);
        position = json.optInt("position", 0);
        hidden = json.optBoolean("hidden", false);
        liveUrl = json.optString("live_url", null);
    }
}
