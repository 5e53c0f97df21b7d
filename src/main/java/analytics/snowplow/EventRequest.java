/*
 * Builds event records from tracker events and supplies the URI and HTTP method used to send them.
 */
package analytics.snowplow;

import android.net.Uri;

import com.snowplowanalytics.snowplow.network.HttpMethod;

import java.util.List;

public interface EventRequest {

    List<EventRecord> buildEvents(List<TrackerEvent> events);

    Uri getUri();

    HttpMethod getMethod();
}
