// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.media.playlists;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A playlist entry: the media file with its title and image.
 */
public class PlaylistItem {
    private final String file;
    private String title;
    private String image;

    public PlaylistItem(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public static PlaylistItem fromJson(JSONObject json) {
        PlaylistItem item = new PlaylistItem(json.optString("file", null));
        item.title = json.optString("title", null);
        item.image = json.optString("image", null);
        return item;
    }

    /**
     * The items of a payload {"playlist": [...]} or of a bare JSON array; empty when it has none.
     */
    public static List<PlaylistItem> listFromJson(String data) {
        List<PlaylistItem> items = new ArrayList<>();
        try {
            String text = data == null ? "" : data.trim();
            JSONArray raw = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("playlist");
            for (int i = 0; raw != null && i < raw.length(); i++) {
                items.add(fromJson(raw.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // no items
        }
        return items;
    }
}
