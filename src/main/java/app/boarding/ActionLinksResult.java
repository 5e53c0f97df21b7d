/*
 * Parses a JSON object's result_code string and action_links array into a result code and an array
 * of link strings, both kept in public mutable fields.
 */
package app.boarding;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action Link Results
 */
public class ActionLinksResult {
    public String resultCode;
    public String[] actionLinks;

    public ActionLinksResult(String resultCode, String[] actionLinks) {
        this.resultCode = resultCode;
        this.actionLinks = actionLinks;
    }

    public static ActionLinksResult fromJson(JSONObject jsonObject) {
        ActionLinksResult actionLinksResult = null;
        if (jsonObject != null) {
            // optString yields an empty string, not null, when result_code is absent.
            String resultCode = jsonObject.optString("result_code");
            JSONArray actionLinksJson = jsonObject.optJSONArray("action_links");
            String[] actionLinks = null;
            // A missing or empty action_links array leaves actionLinks null rather than a
            // zero-length array, so readers must null-check it; a null jsonObject makes fromJson
            // return null.
            if (actionLinksJson != null && actionLinksJson.length() > 0) {
                actionLinks = new String[actionLinksJson.length()];
                for (int i = 0; i < actionLinksJson.length(); i++) {
                    actionLinks[i] = actionLinksJson.optString(i);
                }
            }
            actionLinksResult = new ActionLinksResult(resultCode, actionLinks);
        }
        return actionLinksResult;
    }
}
