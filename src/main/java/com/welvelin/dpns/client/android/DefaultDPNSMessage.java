/*
 * Push message value built by MessageParser. It holds the display texts, image URL, priorities,
 * timing, encryption flag and extra key/value data, and exposes them only through getters.
 * Equality and hashing use only the request id, the texts and the extra data. toDataUri serializes
 * the text and extras into a form-encoded data URI.
 */
package com.welvelin.dpns.client.android;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

class DefaultDPNSMessage implements DPNSMessage {

    private Long requestId;
    private String title;
    private String subtitle;
    private String text;
    private String imageUrl;
    private Map<String, String> extraData;
    private int originalPriority;
    private int priority;
    private long sentTime;
    private int ttl;
    private boolean encrypted;

    /**
     * extraData is stored as passed, not copied. It must be non-null because equals, hashCode,
     * getExtraData and toDataUri all dereference it.
     */
    DefaultDPNSMessage(Long requestId, Map<String, String> extraData, String title, String subtitle, String text, String imageUrl, int originalPriority, int priority, long sentTime, int ttl, boolean isEncrypted) {
        this.requestId = requestId;
        this.extraData = extraData;
        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.imageUrl = imageUrl;
        this.originalPriority = originalPriority;
        this.priority = priority;
        this.sentTime = sentTime;
        this.ttl = ttl;
        this.encrypted = isEncrypted;
    }

    private boolean safeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any DPNSMessage implementation can compare equal. Image URL, priorities, sent time, TTL
        // and the encryption flag are ignored, so two deliveries that differ only in those are
        // equal.
        if (!(o instanceof DPNSMessage)) {
            return false;
        }
        DPNSMessage that = (DPNSMessage) o;
        Map<String, String> thisMap = extraData;
        Map<String, String> thatMap = that.getExtraData();
        return safeEquals(requestId, that.getRequestId())
                && safeEquals(title, that.getTitle())
                && safeEquals(subtitle, that.getSubtitle())
                && safeEquals(text, that.getText())
                && thisMap.equals(thatMap);
    }

    @Override
    @Deprecated
    public String getAlertMessage() {
        return text;
    }

    @Override
    public Map<String, String> getExtraData() {
        // Callers get a read-only view, but changes made through the map passed to the constructor
        // still show through it.
        return Collections.unmodifiableMap(extraData);
    }


    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int getOriginalPriority() {
        return originalPriority;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public Long getRequestId() {
        return requestId;
    }

    @Override
    public long getSentTime() {
        return sentTime;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getTtl() {
        return ttl;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares (requestId is left out), so equal
        // messages still share a hash code.
        int result = 17;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + extraData.hashCode();
        return result;
    }

    @Override
    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public Uri toDataUri() {
        Uri.Builder uriBuilder = new Uri.Builder();
        // The text goes first under PNS-Message-Text, then each extra in the map's iteration
        // order, and Uri.Builder percent-encodes them. Example: text Hi with extra k=a&b gives
        // data:application/x-www-form-urlencoded;charset=UTF-8,PNS-Message-Text=Hi&k=a%26b.
        if (text != null) {
            uriBuilder.appendQueryParameter("PNS-Message-Text", text);
        }
        for (Map.Entry<String, String> entry : extraData.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return Uri.parse("data:application/x-www-form-urlencoded;charset=UTF-8," + uriBuilder.build().getEncodedQuery());
    }
}
