/*
 * Implements PushNotificationBuilder without doing any work: each build method returns null and
 * the id is always 0, so no notification, channel or channel group is created.
 */
package com.welvelin.dpns.client.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The builder stored when no builder is set: push messages show no notification.
 */
public class NoPushNotificationBuilder implements PushNotificationBuilder {

    @Override
    public Notification buildNotification(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    public int getNextId(DPNSMessage message) {
        // The same id 0 is returned for every message, whatever its content.
        return 0;
    }

    @Override
    public NotificationChannel buildNotificationChannel(Context context, DPNSMessage message, NotificationManager notificationManager) {
        return null;
    }

    @Override
    public NotificationChannelGroup buildNotificationChannelGroup(Context context, DPNSMessage message, NotificationManager notificationManager) {
        return null;
    }
}
