/*
 * A WorkManager worker that rebuilds a DPNSMessage from its input data. If the message's extra
 * data has a PNS-Revoke entry, it cancels notifications. Otherwise it builds and posts a
 * notification using the builder class stored in preferences, falling back to
 * BasicPushNotificationBuilder. An empty or unusable input fails the work. Problems after parsing
 * end quietly and still count as success.
 */
package com.welvelin.dpns.client.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Map;

public class DPNSNotificationProcessingWorker extends Worker {
    public DPNSNotificationProcessingWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    private DPNSMessage getMessageFromInputData() throws DPNSException {
        Map<String, Object> inputData = getInputData().getKeyValueMap();

        // Empty input yields null, which doWork turns into failure.
        if (inputData.isEmpty()) {
            return null;
        }

        // All string values of the input data form the extra data
        Map<String, String> extraData = new HashMap<>();

        for (Map.Entry<String, Object> entry : inputData.entrySet()) {
            if (entry.getValue() instanceof String) {
                extraData.put(entry.getKey(), (String) entry.getValue());
            }
        }

        // These five keys must be present with int, long and boolean values for the casts to
        // succeed.
        int dpnsOriginalPriority = (int) inputData.get("PNS-Original-Priority");
        int dpnsPriority = (int) inputData.get("PNS-Priority");
        long dpnsSentTime = (long) inputData.get("PNS-Sent-Time");
        int dpnsTtl = (int) inputData.get("PNS-Time-To-Live");
        boolean isEncrypted = (boolean) inputData.get("PNS-Is-Encrypted");

        return MessageParser.buildMessageWithEncryption(getApplicationContext(), extraData,  dpnsOriginalPriority, dpnsPriority, dpnsSentTime, dpnsTtl, isEncrypted);
    }

    private static PushNotificationBuilder createNotificationBuilder(DPNSPreferences preferences) {
        PushNotificationBuilder builder = null;

        try {
            // A null class, a wrong type or a failed instantiation all end in the fallback
            // builder.
            builder = (PushNotificationBuilder) preferences.getPushNotificationBuilder().newInstance();
        } catch (java.lang.InstantiationException |
                IllegalAccessException |
                RuntimeException ex) {
            // Falls back to the basic builder below
        }

        if (builder == null) {
            builder = new BasicPushNotificationBuilder();
        }

        return builder;
    }

    private static void showNotification(Context context, DPNSPreferences preferences, DPNSMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager == null) {
            return;
        }

        // A revoke message never posts a notification. "all" cancels every one; any other value is
        // parsed as a long and truncated to an int id. "42" cancels id 42, while "abc" cancels
        // nothing.
        if (!message.getExtraData().isEmpty() && message.getExtraData().get("PNS-Revoke") != null) {
            String toRevoke = message.getExtraData().get("PNS-Revoke");

            if ("all".equals(toRevoke)) {
                manager.cancelAll();
            } else {
                try {
                    manager.cancel(Long.valueOf(toRevoke).intValue());
                } catch (NumberFormatException e) {
                    // Invalid notification ids are ignored
                }
            }

            return;
        }

        PushNotificationBuilder builder = createNotificationBuilder(preferences);

        Notification notification = null;
        int id = 0;

        // Any builder exception drops the notification without updating the last-receive date.
        try {
            notification = builder.buildNotification(context, message);
            id = builder.getNextId(message);
        } catch (Exception e) {
            return;
        }

        if (notification == null) {
            return;
        }

        // Recorded only once a notification is certain to be posted.
        preferences.setLastReceiveDate();

        // Android 8 and later require channels, so the group and then the channel are built before
        // posting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.buildNotificationChannelGroup(context, message, manager);

            builder.buildNotificationChannel(context, message, manager);
        }

        // Posting with an id already shown replaces that notification.
        manager.notify(id, notification);
    }

    @NonNull
    @Override
    public Result doWork() {
        DPNSMessage message = null;

        try {
            message = getMessageFromInputData();

            if (message == null) {
                throw new DPNSException("Failed to get message from input data, message is null");
            }
        } catch (DPNSException ex) {
            return Result.failure();
        }

        // After a message is parsed, the outcome of showing it does not affect the result.
        DPNSPreferences preferences = DPNSPreferences.getInstance(getApplicationContext());

        showNotification(getApplicationContext(), preferences, message);

        return Result.success();
    }

}
