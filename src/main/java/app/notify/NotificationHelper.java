/*
 * Builds a high-priority, auto-cancelling notification on the "reminders" channel and returns the
 * builder for the caller to post. ensureChannel runs first so that the channel exists on Android O
 * and later. A tap opens the app's launch intent, with actionUrl as its data. Request codes come
 * from the same synchronized counter as notification ids.
 */
package app.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import nl.mirofen.ellano.R;

/**
 * Builds the app's own notifications: a title, a text, icons and the action link (a tvguidevu://
 * URL) that a tap opens in the main activity.
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "reminders";
    /**
     * Starts at 1000 and is pre-incremented, so the first id handed out is 1001.
     */
    private static int notificationId = 1000;

    /** A new id for each notification posted, so they do not replace each other. */
    public static synchronized int getNotificationId() {
        return ++notificationId;
    }

    public static NotificationCompat.Builder createNotification(Context context, String title, String text, int smallIcon,
                                                                Bitmap largeIcon, String actionUrl) {
        ensureChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent, no content intent is set.
        if (open != null) {
            if (actionUrl != null) {
                open.setData(Uri.parse(actionUrl));
            }
            // A fresh request code per call keeps FLAG_UPDATE_CURRENT from rewriting an earlier
            // notification's pending intent with this one's data. FLAG_IMMUTABLE is required on
            // Android 12 and later.
            builder.setContentIntent(PendingIntent.getActivity(context, getNotificationId(), open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }

    private static void ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creation is skipped once the channel exists, so this name and importance take effect
            // only the first time.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }
}
