package events;

import utils.Checks;
import utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class EventBuilder
{
	private final String tag = EventBuilder.class.getSimpleName();

	/**
	 * Holds "schema" and "data". getPayload exposes this live map, so changes by callers alter
	 * toString.
	 */
	private final HashMap<String, Object> payload = new HashMap<>();

	/**
	 * Gets the payload map.
	 *
	 * @return The payload map.
	 */
	public Map<String, Object> getPayload() {
		return this.payload;
	}

	public EventBuilder(String schema) {
		// An empty map is passed as data, so "data" is always present after construction.
		this(schema, new HashMap());
	}

	public EventBuilder(String schema, Event event) {
		// The schema is checked first, so a null or empty schema fails before any data is set.
		setSchema(schema);
		setEvent(event);
	}

	public EventBuilder(String schema, Object data) {
		setSchema(schema);
		setData(data);
	}

	/**
	 * With this method you set the value of your data property of the payload.
	 *
	 *
	 * The value can be anything you want.
	 *
	 * @param data The value for the data property of the payload.
	 *
	 * @return This {@link EventBuilder}
	 */
	public EventBuilder setData(final Object data)
	{
		// Null data leaves any existing "data" entry unchanged.
		if(data == null)
			return this;

		payload.put("data", data);

		return this;
	}

	/**
	 * This method simplifies a common use-case with setData.
	 * It sets the parameters of the event as the value of the data property of the payload.
	 */
	public EventBuilder setEvent(Event event)
	{
		if(event == null)
			return this;

		// Replaces any earlier data with the event's parameter map.
		payload.put("data", event.getParams());

		return this;
	}

	/**
	 * Sets the value for the 'schema' property.
	 *
	 * @param schema the value of the 'schema' property.
	 *
	 * @return This {@link EventBuilder}.
	 */
	public EventBuilder setSchema(String schema)
	{
		Checks.checkNotNull(schema, "schema cannot be null");
		Checks.checkArgument(!schema.isEmpty(), "schema cannot be empty.");

		payload.put("schema", schema);

		return this;
	}

	@Override
	public String toString()
	{
		return JsonUtils.mapToJson(payload).toString();
	}
}
