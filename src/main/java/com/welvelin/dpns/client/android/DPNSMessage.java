package com.welvelin.dpns.client.android;

import android.net.Uri;

import java.util.Map;

/**
 * Read-only view of a received push message. Priority and original priority come from separate
 * input keys (PNS-Priority and PNS-Original-Priority), so they can differ.
 */
public interface DPNSMessage {
    /**
     * @return The priority of this message.
     */
    int getPriority();

    /**
     * @return The priority originally assigned to this message.
     */
    int getOriginalPriority();

    /**
     * @return The time the message was sent.
     */
    long getSentTime();

    /**
     * @return The time to live of the message.
     */
    int getTtl();

    /**
     * @return true if the message is encrypted, false otherwise.
     */
    boolean isEncrypted();

    /**
     * @return The alert message of the message.
     */
    @Deprecated
    String getAlertMessage();

    /**
     * @return The title of the message.
     */
    String getTitle();

    /**
     * @return The subtitle of the message.
     */
    String getSubtitle();

    /**
     * @return The text of the message (body).
     */
    String getText();

    /**
     * @return The url of the image of the message.
     */
    String getImageUrl();

    /**
     * @return the extra data supplied in the message (payload).
     */
    Map<String, String> getExtraData();

    /**
     * @return The request id of the message.
     */
    Long getRequestId();

    /**
     * Converts the {@code DPNSMessage} instance to a {@code Uri} object.
     *
     * @return a {@code Uri} that represents the data of this {@code DPNSMessage}
     */
    Uri toDataUri();
}
