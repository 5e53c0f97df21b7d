package app.content;

import org.json.JSONObject;

public class WinnersResult {

    // Data-members
    public String returnCode;
    public String previousWinners;

    /**
     * Creates a data-object for the given JSON-object
     *
     * @param object JSON-object
     */
    public WinnersResult(JSONObject object) {
        if (object != null) {
            returnCode = object.optString("return_code");
            previousWinners = object.optString("previous_winners");
        }
    }

    /**
     * Creates a data-object for the given JSON-object
     *
     * @param object JSON-object
     * @return The created object, or NULL if some data failed to be read
     */
    public static WinnersResult fromJson(JSONObject object) {
        if (object == null) return null;
        // A missing or JSON-null return_code rejects the whole object, while an absent
        // previous_winners is accepted and reads as an empty string.
        if (object.isNull("return_code")) {
            return null;
        }
        return new WinnersResult(object);
    }
}
