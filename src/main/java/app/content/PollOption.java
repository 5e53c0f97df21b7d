/*
 * Reads one poll option from JSON: its title, return code and image, whether the user voted, and
 * its share of the votes as a fraction.
 */
package app.content;

import nl.mirofen.android.lib.models.content.elements.VMMediaElement;

import org.json.JSONObject;

public class PollOption {
    public String title;
    public String returnCode;
    public VMMediaElement image;
    public boolean voted;
    public float fraction = 0;

    public PollOption(JSONObject json) {

        super();
        if (json != null) {
            title = json.optString("title");
            returnCode = json.optString("return_code");
            image = new VMMediaElement(json.optJSONObject("image"));
            voted = json.optBoolean("voted", false);
            // optDouble gives NaN when percentage is missing, and NaN > 0 is false, so fraction
            // stays 0; a percentage of 37.5 becomes 0.375.
            float percentage = (float)json.optDouble("percentage");
            if (percentage > 0) {
                fraction = percentage / 100f;
            }
        } else {
            title = returnCode = null;
            image = null;
            voted = false;
        }
    }

    public boolean hasTitle() {
        return (title != null) && !title.isEmpty();
    }
}
