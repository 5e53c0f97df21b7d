/*
 * Handles incoming Firebase messages and token refreshes. A message with a notification part goes
 * to the default Firebase handling and records the receive date in the preferences. A data-only
 * message is passed to NotificationDispatcher with its data, both priorities, the sent time and
 * the time to live. A new token starts an UnsavedDataSyncTrigger task on the shared executor.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Firebase messaging service receiving push messages and token updates.
 */
abstract class PushMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        String from = message.getFrom();
        Map<String, String> data = message.getData();
        if (Logging.LOG_ENABLED) {
            String.format("Received push message from %s: %s", from, data);
        }

        final Context applicationContext = getApplicationContext();

        int originalPriority = message.getOriginalPriority();
        int priority = message.getPriority();
        long sentTime = message.getSentTime();
        int timeToLive = message.getTtl();
        if (Logging.LOG_ENABLED) {
            String.format("Additional information of message:%nOriginal priority: %d%n" +
                            "Priority: %d%nSent time: %d %nTimeToLive: %d",
                    originalPriority, priority, sentTime, timeToLive);
        }

        DPNSPreferences preferences = DPNSPreferences.getInstance(applicationContext);

        // notification messages are handled by the default implementation
        RemoteMessage.Notification notification = message.getNotification();
        // Returns after recording the receive date, so a message with a notification part never
        // reaches NotificationDispatcher.
        if (notification != null) {
            super.onMessageReceived(message);
            preferences.setLastReceiveDate();
            return;
        }

        NotificationDispatcher.deliver(applicationContext,
                data,
                originalPriority, priority, sentTime, timeToLive);
    }

    @Override
    public void onNewToken(String token) {
        if (Logging.LOG_ENABLED) {
            new StringBuilder().append("New Cloud token available: ")
                    .append(token);
        }

        final Context applicationContext = getApplicationContext();

        TaskExecutor executor = TaskExecutor.getInstance();
        DPNSPreferences preferences = DPNSPreferences.getInstance(applicationContext);
        // The new token is not passed to the task, which is built only from the application
        // context and the preferences.
        UnsavedDataSyncTrigger triggerTask = new UnsavedDataSyncTrigger(applicationContext, preferences);
        executor.executeTask(triggerTask, null);
    }
}
