/*
 * Builds a result code, title and primary flag from a JSON object, returning null for a null
 * object.
 */
package app.boarding;

import org.json.JSONObject;

/**
 * Result info
 */
public class ResultInfo {
    public final String resultCode;
    public final String title;
    public final boolean primary;

    public ResultInfo(String resultCode, String title, boolean primary) {
        this.resultCode = resultCode;
        this.title = title;
        this.primary = primary;
    }

    /**
     * @param json - json
     * @return - the result info
     */
    public static ResultInfo fromJson(JSONObject json) {
        if (json != null) {
            // Absent result_code or title become empty strings through optString, not null.
            final String resultCode = json.optString("result_code");
            final String title = json.optString("title");
            // A missing primary key defaults to false.
            final boolean primary = json.optBoolean("primary", false);
            return new ResultInfo(resultCode, title, primary);
        } else {
            return null;
        }
    }

}
