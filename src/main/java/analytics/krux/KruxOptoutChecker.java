/*
 * Decides whether a JSON response marks a segment id as opted out. Each entry of body.status is
 * copied into a string map, then the value for the id is compared with OPTED_OUT, ignoring case.
 */
package analytics.krux;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KruxOptoutChecker {

    /**
     * Checks whether user opted out from Krux.
     * */
    public static boolean isOptedOut(JSONObject response, String kruxSegmentId){

        boolean isOptOut = false;

        Map<String, String> kruxData = new HashMap<String, String>();
        try {
            // A missing body object makes getJSONObject throw, and the catch blocks turn that into
            // a false result. A missing status just skips the check.
            if(response.getJSONObject("body").has("status")) {
                JSONObject status = response.getJSONObject("body").getJSONObject("status");
                if (status != null && status.length() > 0) {
                    Iterator<?> keys = status.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        kruxData.put(key, status.getString(key));
                    }
                }
                if (kruxData != null) {
                    if (kruxData.containsKey(kruxSegmentId)) {
                        String kruxStatus = kruxData.get(kruxSegmentId);
                        // Example: status {"abc":"opted_out"} with id abc gives true. Any other
                        // value, or an absent key, leaves the result false.
                        if (kruxStatus != null && kruxStatus.equalsIgnoreCase("OPTED_OUT")) {
                            isOptOut = true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            new StringBuilder("Krux optout status parse error.").append(e);
        } catch (Exception e) {
            new StringBuilder("Exception: ").append(e);
        }

        return isOptOut;
    }
}
