/*
 * Takes the parsed placements response through the JsonCallback methods. Only an array result
 * fills the list; an object result is ignored.
 */
package placements;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.content.PlacementElement;
import json.callback.JsonCallback;

/**
 * The campaign placements of the placements response, in the server's order; entries of an
 * unsupported type are left out.
 */
public class PlacementConfig implements JsonCallback {
    private final List<PlacementElement> placements = new ArrayList<>();

    public PlacementConfig() {}

    @Override
    public void onObject(JSONObject jsonObject) {}

    @Override
    public void onArray(JSONArray jsonArray) {
        // Cleared first, so a second array replaces the earlier placements instead of being
        // appended to them.
        placements.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and any entry for which
            // fromJson returns null is skipped.
            PlacementElement element = PlacementElement.fromJson(jsonArray.optJSONObject(i));
            if (element != null) {
                placements.add(element);
            }
        }
    }

    public int size() {
        return placements.size();
    }

    public List<PlacementElement> getPlacements() {
        // Returns the live list, which the next onArray clears and refills.
        return placements;
    }
}
