/*
 * Wraps event payloads for sending in one of two forms. The first is a single event with one send
 * timestamp and its own encoded flag. The second is a batch whose parameter maps are nested under
 * a payload_data schema in a new, unencoded event.
 */
package analytics.snowplow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import events.Event;
import events.EventSink;
import events.EventBuilder;

public class TrackerEvent {
	public final EventSink payload;
	public final boolean encoded;
	public final List<Long> timestamps;
	public final String userAgent;

	public TrackerEvent(final EventSink event, final long sentTime, final boolean encoded) {
		final List<Long> tempTimestamps = new ArrayList<Long>();
		tempTimestamps.add(sentTime);
		this.timestamps = tempTimestamps;
		this.payload = event;
		this.encoded = encoded;
		this.userAgent = extractUserAgent(event);
	}
	
	private String extractUserAgent(final EventSink event) {
		// This cast only succeeds when the params map is a HashMap.
		final HashMap payload = (HashMap) event.getParams();
		return (String) payload.get("ua");
	}

	public TrackerEvent(final List<EventSink> events, final List<Long> timestamps) {
		final List<Map<String,String>> payloadList = new ArrayList<Map<String,String>>();
		String tempUserAgent = null;
	
		for (EventSink event : events) {
			payloadList.add(event.getParams());
			// Each pass overwrites the value, so the batch keeps the ua parameter of the last
			// event. An empty list leaves it null.
			tempUserAgent = extractUserAgent(event);
		}
		
		final EventBuilder wrapper = new EventBuilder("iglu:com.snowplowanalytics.snowplow/payload_data/jsonschema/1-0-4", payloadList);

		this.payload = new Event();
		this.payload.addMap(wrapper.getPayload());
		this.timestamps = timestamps;
		this.userAgent = tempUserAgent;
		this.encoded = false;
	}
}
