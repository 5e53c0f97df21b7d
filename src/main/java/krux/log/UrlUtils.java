/*
 * Adds Bundle entries as encoded query parameters to a URL string.
 */
package krux.log;

import android.net.Uri;
import android.os.Bundle;

public class UrlUtils {
    public static String appendParameters(String url, Bundle params) {
        Uri.Builder query;
        try {
            Uri baseUri = Uri.parse(url);
            query = baseUri.buildUpon();
            if (params != null && params.keySet().size() > 0) {
                for (String key : params.keySet()) {
                    Object value = params.get(key);

                    // Null values and values whose string form is empty are skipped, so base x
                    // with a=1 and b empty gives x?a=1.
                    if (value != null && !value.toString().isEmpty())
                        query.appendQueryParameter(key, value.toString());
                }
            }
        } catch (Exception e) {
            new StringBuilder("Exception when adding parameters to url ").append(url).append(": ").append(e);
            // Any exception while parsing or appending yields an empty string instead of
            // propagating.
            return "";
        }

        return query.build().toString();
    }
}
