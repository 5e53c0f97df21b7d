// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.media.captions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A captions track: its file, label and kind.
 */
public class Caption {
    private final String file;
    private final String label;
    private final String kind;

    public Caption(String file, String label, String kind) {
        this.file = file;
        this.label = label;
        this.kind = kind;
    }

    public String getFile() {
        return file;
    }

    public String getLabel() {
        return label;
    }

    public String getKind() {
        return kind;
    }

    /**
     * The tracks of a payload {"tracks": [{"file", "label", "kind"}, ...]}; null when it has none.
     */
    public static List<Caption> listFromJson(String data) {
        try {
            JSONArray tracks = new JSONObject(data).optJSONArray("tracks");
            if (tracks == null) {
                return null;
            }
            List<Caption> captions = new ArrayList<>();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                captions.add(new Caption(track.optString("file"), track.optString("label"), track.optString("kind", "captions")));
            }
            return captions;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
