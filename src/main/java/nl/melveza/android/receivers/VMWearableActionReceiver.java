/*
 * Handles the button actions that a wearable sends back from an alert notification. It first
 * cancels the notification named in the extras and then switches on "wearAction". Action 1 snoozes
 * by storing a new alert for the entry's selected broadcast and scheduling it with AlertScheduler,
 * action 2 only dismisses, and any other value is logged.
 */
package nl.melveza.android.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.config.AppConfig;

import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.db.VMDbStore;

import app.support.AlertScheduler;

public class VMWearableActionReceiver extends BroadcastReceiver {

    private final static boolean debug = AppConfig.IS_BETA;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing id defaults to 0, and that id is cancelled.
            int notificationId = intent.getIntExtra("notificationId", 0);
            String programId = intent.getStringExtra("broadcastId");

            Log.d("VMWearableActionReceiver", "[onReceive] notificationId=" + notificationId + ", broadcast=" + programId);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);

            int action = intent.getIntExtra("wearAction", -1);
            switch (action) {
                case 1:
                    // store and schedule the alert again with the new alert time
                    int snoozeTime = intent.getIntExtra("newAlertTime", 0);
                    VMDbStore.WatchListItem item = VMDbStore.getInstance().findWatchListItem(programId);
                    if (item != null) {
                        VMContentItem content = item.getContentItem();
                        // The entry's own broadcast is rescheduled.
                        VMBroadcastElement broadcast = content.selectedBroadcast;
                        if (broadcast != null) {
                            // Scheduling happens only for a positive id returned by the store, and
                            // it uses the same snoozeTime that was stored.
                            int id = VMDbStore.getInstance().storeAlertForBroadcast2(content, broadcast, snoozeTime);
                            if (id > 0) {
                                AlertScheduler.getInstance(EllaNoApp.getInstance()).scheduleAlert(
                                        EllaNoApp.getInstance(), id, broadcast, snoozeTime);
                            }
                        }
                    }
                    break;
                case 2:
                    // Dismiss: cancelling the notification above is all this action needs.
                    break;
                default:
                    Log.d("VMWearableActionReceiver", "[onReceive] Bad action index #" + action);
                    break;
            }
        }
    }
}
