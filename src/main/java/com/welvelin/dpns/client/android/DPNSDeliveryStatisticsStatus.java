package com.welvelin.dpns.client.android;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delivery statistics status of a request.
 */
class DPNSDeliveryStatisticsStatus implements Serializable
{
    /**
     * The serialVersionUID of this class
     */
    private static final long serialVersionUID = -4222043132479416674L;

    /**
     * The requestId of this status
     */
    private final long requestId;

    /**
     * The event of this status
     */
    private final DPNSDeliveryStatisticsEvent event;

    /**
     * The timestamp of this status
     */
    private final long timestamp;

    /**
     * The extra details of this status, it might be null if not specified
     */
    private final Map<String, String> details;

    /**
     * Creates an instance of a PNS Status
     *
     * @param requestId the request id of this status
     * @param event the event of this status
     * @param timestamp the timestamp of this status
     */
    public DPNSDeliveryStatisticsStatus(long requestId, DPNSDeliveryStatisticsEvent event, long timestamp)
    {
        // The default map is a mutable HashMap, so addExtraDetailIfNotExist can add entries to it
        // later.
        this(requestId, event, timestamp, new HashMap<>());
    }

    /**
     * Creates an instance of a PNS Status
     *
     * @param requestId the request id of this status
     * @param event the event of this status
     * @param timestamp the timestamp of this status
     * @param details the extra details of this status
     *
     */
    public DPNSDeliveryStatisticsStatus(long requestId, DPNSDeliveryStatisticsEvent event, long timestamp, Map<String, String> details)
    {
        this.requestId = requestId;
        this.event = event;
        this.timestamp = timestamp;
        // The caller's map is stored as given, so later changes to it show up in this status.
        this.details = details;
    }

    /**
     * Puts a key-value map into a instance of a PNS Status if key does not exist
     *
     * @param key the key to add
     * @param value the value to add
     */
    public boolean addExtraDetailIfNotExist(String key, String value)
    {
        // The first value stored for a key wins. A key that is already mapped, even to null, is
        // left untouched and the method returns false.
        if(!details.containsKey(key))
        {
            details.put(key, value);
            return true;
        }

        return false;
    }

    /**
     * Return a boolean if have extra details in current status
     *
     * @return true if have extra details in current status
     */
    public boolean hasExtraDetails()
    {
        return !details.isEmpty();
    }

    /**
     * Return a boolean if have extra detail in current status
     *
     * @param key to check the detail
     *
     * @return true if have the key in the extra details in current status
     */
    public boolean hasExtraDetail(String key)
    {
        return details.containsKey(key);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // Exact class comparison, so a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        DPNSDeliveryStatisticsStatus status = (DPNSDeliveryStatisticsStatus) o;

        // Identity is the pair (requestId, event). Two statuses that differ only in timestamp or
        // details are duplicates in sets and maps.
        return getRequestId() == status.getRequestId() && getEvent() == status.getEvent();
    }

    @Override
    public int hashCode()
    {
        // Hashes only the fields that equals compares.
        return Objects.hash(getRequestId(), getEvent());
    }

    @Override
    public String toString()
    {
        return "DPNSStatisticsDeliveryStatus{" +
                "requestId=" + requestId +
                ", event=" + event +
                ", timestamp=" + timestamp +
                ", details=" + details +
                '}';
    }

    /**
     * Create a {@link JSONObject} representation of this status
     *
     * @return a {@link JSONObject} representation of this status
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject statusJSON = new JSONObject();

        //Put server required values
        statusJSON.put("request", requestId);
        // The event is sent by its name, so renaming an event changes what the server receives.
        statusJSON.put("event", event.getName());
        statusJSON.put("timestamp", timestamp);

        // The "details" key is omitted entirely when there are no details, rather than sent as an
        // empty object.
        if(details != null && !details.isEmpty())
        {
            JSONObject detailsJSON = new JSONObject();
            for (Map.Entry<String, String> entry : details.entrySet())
            {
                detailsJSON.put(entry.getKey(), entry.getValue());
            }
            statusJSON.put("details", detailsJSON);
        }

        return statusJSON;
    }

    /**
     * Return the request id of current status
     *
     * @return the request id of current status
     */
    public long getRequestId()
    {
        return requestId;
    }

    /**
     * Return the {@link DPNSDeliveryStatisticsEvent} of current status
     *
     * @return the {@link DPNSDeliveryStatisticsEvent} of current status
     */
    public DPNSDeliveryStatisticsEvent getEvent()
    {
        return event;
    }

    /**
     * Return the timestamp of current status
     *
     * @return the timestamp of current status
     */
    public long getTimestamp()
    {
        return timestamp;
    }

}
