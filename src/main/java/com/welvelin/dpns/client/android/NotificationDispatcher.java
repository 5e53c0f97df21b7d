/*
 * Turns a received push payload into a message and, unless quiet time is active, enqueues a
 * one-time WorkManager job for the notification worker with the message packed into its input
 * data. A message with a request id is recorded as received before the quiet-time check, so
 * statistics count it even when nothing is shown. A payload that fails to parse is dropped without
 * any receipt.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Handles notification processing by delivering them to the worker that is to display the actual notification.
 */
class NotificationDispatcher
{
    /**
     * Text fields are URL-encoded, so the worker must decode them. The request id is stored as a
     * string and only when present, and each extra-data entry is put after the fixed keys, so an
     * extra with the same name as a fixed key takes its place.
     */
    private static Data buildInputData(DPNSMessage message)
    {
        Data.Builder inputBuilder = new Data.Builder();
        inputBuilder.putString("PNS-Message-Title", encodeUrlComponent(message.getTitle()))
                .putString("PNS-Message-Text", encodeUrlComponent(message.getText()))
                .putString("PNS-Image-URL", encodeUrlComponent(message.getImageUrl()))
                .putString("PNS-Message-Subtitle", encodeUrlComponent(message.getSubtitle()))
                .putInt("PNS-Original-Priority", message.getOriginalPriority())
                .putInt("PNS-Priority", message.getPriority())
                .putLong("PNS-Sent-Time", message.getSentTime())
                .putInt("PNS-Time-To-Live", message.getTtl())
                .putBoolean("PNS-Is-Encrypted", message.isEncrypted());

        if (message.getRequestId() != null)
        {
            inputBuilder.putString("PNS-Request-Id", Long.toString(message.getRequestId()));
        }

        if (!message.getExtraData().isEmpty())
        {
            for (Map.Entry<String, String> entry : message.getExtraData().entrySet())
            {
                inputBuilder.putString(entry.getKey(), encodeUrlComponent(entry.getValue()));
            }
        }

        return inputBuilder.build();
    }

    /**
     * Null and empty both become "", and "a b&c" encodes to "a+b%26c".
     */
    private static String encodeUrlComponent(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return "";
        }

        try
        {
            return URLEncoder.encode(url, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }

    /**
     * Delivers a notification to the worker that would display it.
     */
    static void deliver(Context context, Map<String, String> payload, int receivedPriority, int priority, long utcSentTime, int ttl)
    {
        DPNSMessage message;

        try
        {
            message = MessageParser.buildMessage(context, payload, receivedPriority, priority, utcSentTime, ttl);
        }
        catch (DPNSException e)
        {
            return;
        }

        DPNSPreferences storage = DPNSPreferences.getInstance(context);

        if (message.getRequestId() != null)
        {
            recordReceived(context, storage, message);
        }

        // Notifications are not displayed while quiet time is active
        QuietTime quietTime = storage.getQuietTime();
        if (quietTime != null && quietTime.isActiveNow())
        {
            return;
        }

        Data inputData = buildInputData(message);

        // Each delivery enqueues its own job, with no constraints and no unique name.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(DPNSNotificationProcessingWorker.class).setInputData(inputData).build();
        WorkManager.getInstance(context).enqueue(work);
    }

    private static void recordReceived(Context context, DPNSPreferences storage, DPNSMessage message)
    {
        if (message.getRequestId() == null)
        {
            return;
        }

        DeliveryStatisticsTracker.getInstance().recordEvent(context, storage, message.getRequestId(), DPNSDeliveryStatisticsEvent.RECEIVED);
    }
}
