/*
 * Fetches a video's roll JSON from the roll URL in its metadata and stores the result on the same
 * VideoData. Each marker's startOffset, given in seconds, becomes whole milliseconds, and
 * seekThumbUrl is kept alongside the markers.
 */
package nl.zallevel.player.roll;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.request.AuthorizationDataRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the markers of a video from its roll URL: {"markers": [{"startOffset": seconds}, ...],
 * "seekThumbUrl": optional base URL of the seek thumbnails}.
 * Runs on the caller's (background) thread.
 */
public class RollDataRequest extends AuthorizationDataRequest {

    public static void setRollData(Context context, VideoData videoData, KijkPlayerConfiguration configuration) throws Exception {
        String rollUrl = videoData.getMetadata().getRollUrl();
        // A null or empty roll URL returns before any request, so the video's roll data is left as
        // it was.
        if (TextUtils.isEmpty(rollUrl)) {
            return;
        }
        HttpURLConnection connection = _getHttpURLConnection(context, new URL(rollUrl), configuration);
        connection.connect();
        JSONObject roll = new JSONObject(_getResponse(connection, context));
        // A response without a markers array makes getJSONArray throw, so nothing is stored.
        JSONArray rawMarkers = roll.getJSONArray("markers");
        List<Marker> markers = new ArrayList<>();
        for (int i = 0; i < rawMarkers.length(); i++) {
            // Seconds are rounded to the nearest millisecond: 12.3456 gives 12345.6, stored as
            // 12346. A marker without startOffset makes getDouble throw.
            markers.add(new Marker((int) Math.round(rawMarkers.getJSONObject(i).getDouble("startOffset") * 1000)));
        }
        // isNull is true both for a missing key and for a JSON null, and either way the thumbnail
        // URL is stored as null.
        videoData.setRollData(new RollData(markers, roll.isNull("seekThumbUrl") ? null : roll.getString("seekThumbUrl")));
    }
}
