package app.content;

import nl.mirofen.android.lib.models.content.VMCollectableKey;

import org.json.JSONObject;

/**
 * This class contains a 'reference' to another collectable
 * with an optional 'character' to indicate the perspective
 */
public class CollectableRef {
    public VMCollectableKey key;
    public String name;
    public String character;

    public CollectableRef() {
    }


    public static CollectableRef fromJson(JSONObject json) {

        if (json == null) return null;
        // Both name and id must be present and not JSON-null; char is optional and reads as an
        // empty string when absent.
        if (json.isNull("name") || json.isNull("id")) {
            return null;
        }
        return new CollectableRef(json);
    }


    /**
     * Returns TRUE when the object contains a valid key and a non-empty name
     *
     * @return See above
     */
    public boolean isValid() {
        return (key != null) && key.isValid() && (name != null) && !name.isEmpty();
    }


    /**
     * The argument is not null-checked, so pass only a non-null object, as fromJson does.
     */
    public CollectableRef(JSONObject json) {

        super();

        key = new VMCollectableKey(json.optString("id"));
        name = json.optString("name");
        character = json.optString("char");
    }
}
