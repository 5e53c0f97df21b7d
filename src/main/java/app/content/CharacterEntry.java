package app.content;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMRoleType;

import org.json.JSONObject;

/**
 * Represents an entry in a list of characters that are all series-participants, each with
 * a role and the related collectable
 */
public class CharacterEntry implements Comparable<CharacterEntry> {

    public String character;
    public VMRoleType role;
    public VMCollectable collectable;

    /**
     * C'tor
     *
     * @param json The json to create from
     */
    public CharacterEntry(JSONObject json) {

        if (json != null) {
            character = json.optString("character");
            role = VMRoleType.fromName(json.optString("role"));
            JSONObject obj = json.optJSONObject("collectable");
            if (obj != null) {
                // The collectable is always built as a person, whatever type the JSON itself
                // describes.
                collectable = VMCollectableType.createCollectable(obj, VMCollectableType.getPerson());
            }
        }
    }


    @Override
    public int compareTo(CharacterEntry other) {

        // Orders by role first; the detail order only breaks ties when both collectables are
        // details. The role must be non-null on this entry, otherwise this throws a
        // NullPointerException.
        int result = role.compareTo(other.role);
        if ((result == 0) &&
            (collectable instanceof VMCollectableDetail) &&
            (other.collectable instanceof VMCollectableDetail)
            ) {
            VMCollectableDetail d1 = (VMCollectableDetail) collectable;
            VMCollectableDetail d2 = (VMCollectableDetail) other.collectable;
            result = d1.compareTo(d2);
        }
        return result;
    }


    /**
     * Checks if all data-fields aren't empty
     *
     * @return TRUE if this data-object can be considered filled
     */
    public boolean isComplete() {
        // The character is not checked, so an entry without a character name still counts as
        // complete.
        return (role != null) && (collectable != null);
    }

}
