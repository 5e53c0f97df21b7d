package com.welvelin.dpns.client.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Builds the notification of a push message. Implementations need a public nullary constructor,
 * see {@link DPNS#setNotificationBuilder(Class)}.
 */
public interface PushNotificationBuilder {

    /**
     * @return the notification to show, or null to show none.
     */
    Notification buildNotification(Context context, DPNSMessage message);

    /**
     * @return the id under which the notification is shown.
     */
    int getNextId(DPNSMessage message);

    NotificationChannel buildNotificationChannel(Context context, DPNSMessage message, NotificationManager notificationManager);

    NotificationChannelGroup buildNotificationChannelGroup(Context context, DPNSMessage message, NotificationManager notificationManager);
}
