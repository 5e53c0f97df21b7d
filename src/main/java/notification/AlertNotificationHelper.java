/*
 * Builds a watchlist reminder: the title falls back to the item id, and the text is the local
 * HH:mm start time, followed by the channel when there is one. NotificationHelper supplies the
 * base builder with the item's deep link. Two actions are added, each a broadcast to
 * VMWearableActionReceiver carrying the item's ids, an action code and an alert time.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.notify.NotificationHelper;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.receivers.VMWearableActionReceiver;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.ellano.R;

/**
 * The reminder of a watchlist program: its title, channel and start time, the program image, a
 * tap that opens the program, and the snooze (5 minutes) and dismiss actions of a wearable.
 */
public class AlertNotificationHelper {
    private static final int SNOOZE_MINUTES = 5;

    public static NotificationCompat.Builder buildNotification(Context context, VMDbStore.WatchListItem item) {
        VMContentItem content = item.getContentItem();
        String title = content != null && content.title != null ? content.title : item.id;
        String channel = content != null && content.selectedBroadcast != null ? content.selectedBroadcast.channelId : null;
        // startTime is in seconds, so it is multiplied by 1000L, in long arithmetic, for Date. It
        // is shown in the device's time zone.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(item.startTime * 1000L));
        String text = channel == null ? time : time + " - " + channel;
        NotificationCompat.Builder builder = NotificationHelper.createNotification(context, title, text, item.rank,
                item.bitmap, "tvguidevu://collectable/" + item.id + "/" + item.broadcastKey());
        builder.addAction(0, context.getString(R.string.reminder_snooze),
                wearAction(context, item, 1, Math.max(0, item.alertTime - SNOOZE_MINUTES)));
        // Dismiss (code 2) passes the current alert time unchanged.
        builder.addAction(0, context.getString(R.string.reminder_dismiss), wearAction(context, item, 2, item.alertTime));
        return builder;
    }

    private static PendingIntent wearAction(Context context, VMDbStore.WatchListItem item, int action, int newAlertTime) {
        Intent intent = new Intent(context, VMWearableActionReceiver.class);
        intent.putExtra("notificationId", item.notificationId);
        intent.putExtra("broadcastId", item.bcid);
        intent.putExtra("wearAction", action);
        intent.putExtra("newAlertTime", newAlertTime);
        // The request code notificationId*4+action keeps the two actions of one notification
        // apart, so id 7 gives 29 and 30. FLAG_UPDATE_CURRENT refreshes the extras of a matching
        // pending intent.
        return PendingIntent.getBroadcast(context, item.notificationId * 4 + action, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
