/*
 * Holds an encoded flag and a timestamp list, both set once in the constructor. The getter returns
 * the same list, not a copy.
 */
package analytics.snowplow;

import java.util.List;

public class EventRecord {

	private final List<Long> timestamps;

	private final boolean encoded;

	public EventRecord(boolean encoded, List<Long> timestamps) {
		this.encoded = encoded;
		this.timestamps = timestamps;
	}

	public List<Long> getTimestamps() {
		return this.timestamps;
	}

	public boolean isEncoded() {
		return this.encoded;
	}
}
