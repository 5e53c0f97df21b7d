/*
 * Declares what an event sink implements: recording and sending maps, string properties, and a
 * timestamp.
 */
package events;

import java.util.Map;

public interface EventSink
{
	void record(Map data, Boolean urgent, String tag, String id);


	void send(Map<String, Object> params);

	void addMap(Map map);

	Map getParams();

	void setProperty(String key, String value);

	long getTimestamp();

	@Override
	String toString();
}
