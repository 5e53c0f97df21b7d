/*
 * Turns a scheduled alert broadcast into a notification for a watch-list entry. It looks up the
 * program id in VMDbStore and drops the alert when the entry is gone or its alertTime is negative.
 * It then loads the entry's image through the programs cache and builds the notification with
 * AlertNotificationHelper. The error callback and the final load response both run the same notify
 * task, so the notification appears with or without a bitmap.
 */
package nl.melveza.android.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;

import app.config.AppConfig;

import image.ImageSource;

import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.db.VMDbStore;

import app.core.CrashlyticsLogger;

import app.support.ImageSize;

import notification.AlertNotificationHelper;

public class VMAlarmReceiver extends BroadcastReceiver {

    /**
     * Beta builds log each received action.
     */
    private final static boolean debug = AppConfig.IS_BETA;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if (debug) {
            Log.d("VMAlarmReceiver", "[onReceive] ACTION=" + action);
        }
        final String programId = intent.getStringExtra("programId");
        if (programId == null) {
            return;
        }
        final VMDbStore store = VMDbStore.getInstance();
        final VMDbStore.WatchListItem item = store.findWatchListItem(programId);
        if (item == null || item.alertTime < 0) {
            return;
        }
        final Runnable showNotification = new Runnable() {
            @Override
            public void run() {
                // A zero rank is replaced with a fixed fallback value before the notification is
                // built.
                if (item.rank == 0) {
                    item.rank = 2131231443;
                }
                NotificationManager notificationMgr = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = AlertNotificationHelper.buildNotification(context, item);
                if (notificationMgr != null && builder != null) {
                    // Posted with a null tag under the entry's notificationId, so a later notify
                    // with the same id replaces it.
                    notificationMgr.notify(null, item.notificationId, builder.build());
                }
            }
        };
        String imageUrl = item.image;
        if (imageUrl != null && imageUrl.length() > 0) {
            // Relative image paths are turned into full URLs at the default standard size; http
            // and https URLs are used as given.
            if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                ImageSize size = ImageSize.getDefaultStandard();
                imageUrl = size.resolveUrl(imageUrl);
            }
            EllaNoApp.getInstance().getCacheManager("programs").load(imageUrl, 0, new ImageSource.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CrashlyticsLogger.logError("VMAlarmReceiver", "[onErrorResponse] Image download failed", error);
                    item.bitmap = null;
                    showNotification.run();
                }

                @Override
                public void onResponse(ImageSource.ImageContainer response, boolean immediate) {
                    // An image not yet cached first answers at once without a bitmap; the
                    // notification waits for the download's answer.
                    if (immediate && response.getBitmap() == null) return;
                    item.bitmap = response.getBitmap();
                    if (item.bitmap != null) {
                        Log.d("VMAlarmReceiver", "[onResponse] Image download ok, size " + item.bitmap.getWidth() +
                            "x" + item.bitmap.getHeight());
                    }
                    showNotification.run();
                }
            }, 0, 0);
        } else {
            // Without an image the notification is shown straight away, with no bitmap set.
            showNotification.run();
        }
    }
}
