/*
 * Schedules one alarm per program broadcast that fires a broadcast intent some minutes before the
 * program starts, or cancels that alarm when the advance is negative. A single eagerly built
 * instance holds the first non-null context it is given, the AlarmManager fetched on first
 * scheduling, and a notification-id counter. scheduleAlert reuses a given id or draws a fresh one
 * from nextNotificationId. That id both keys the PendingIntent and is stored in the returned
 * AlertData, so later calls with the same id update or cancel the same alarm.
 */
package app.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

import app.alert.AlertData;
import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.ellano.R;

public class AlertScheduler {
    private AlarmManager alarmManager;
    private Context context;
    private boolean initialized;
    private static final boolean debug = AppConfig.IS_BETA;

    private static final AlertScheduler instance = new AlertScheduler();
    private int notificationId;

    private AlertScheduler() {
        this.context = null;
        this.alarmManager = null;
        this.initialized = false;
        this.notificationId = 1;
    }

    /**
     * Keeps the first non-null context it receives; later contexts are ignored, so the stored one
     * is whatever the earliest caller passed.
     */
    public static AlertScheduler getInstance(Context context) {
        if (instance.context == null && context != null) {
            instance.context = context;
        }
        boolean initialized = AlertScheduler.instance.initialized;
        return instance;
    }

    /**
     * Pre-increments, so since the counter starts at 1 the first id handed out is 2, then 3, and
     * so on.
     */
    public int nextNotificationId() {
        notificationId++;
        new StringBuilder().append("[getNextNotificationId] returns ").append(notificationId);
        return notificationId;
    }

    /**
     * A notificationId of 0 asks for a fresh id; any other value is reused. Returns null only for
     * a null element, and otherwise returns the AlertData for the id in both the set and the
     * cancel case.
     */
    public AlertData scheduleAlert(Context context, int notificationId, VMBroadcastElement element, int advanceMins) {
        if (element == null) {
            return null;
        }
        boolean debug = AlertScheduler.debug;
        if (debug) {
            new StringBuilder().append("[scheduleAlertForProgram] alertTime=").append(advanceMins);
        }
        long broadcastStart = element.getStart();
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager) context.getSystemService("alarm");
        }

        Intent intent = new Intent("nl.melveza.android.alarm.receive");
        // Only the app's own VMAlarmReceiver takes it (an implicit broadcast reaches no manifest
        // receiver on Android 8 and later).
        intent.setPackage(context.getPackageName());
        // The id doubles as the PendingIntent request code, so an alarm set earlier with the same
        // id and action is the one replaced or cancelled.
        int nextNotificationId;
        if (notificationId == 0) {
            nextNotificationId = nextNotificationId();
            if (debug) {
                new StringBuilder().append("[scheduleAlertForProgram] New alert #").append(notificationId);
            }
        } else {
            if (debug) {
                new StringBuilder().append("[scheduleAlertForProgram] Updating existing #").append(notificationId);
            }
            nextNotificationId = notificationId;
        }
        intent.putExtra("programId", element.key.identifier);
        intent.putExtra("notificationId", nextNotificationId);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, nextNotificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        AlertData fromBroadcast = AlertData.fromBroadcast(context, R.drawable.ic_dialog_alert_holo_light, element, nextNotificationId);
        // The start is in seconds and the advance in minutes; for start 1,000,000 and advance 10
        // this gives 1,000,000,000 - 600,000 = 999,400,000 ms.
        long alertTime = (broadcastStart * 1000) - ((long) (advanceMins * 60000));
        Date date = new Date(alertTime);
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // A negative advance cancels any alarm for this id instead of setting one. RTC_WAKEUP
        // is a wall-clock time that wakes the device.
        if (advanceMins >= 0) {
            getAlarmManager(this).set(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), broadcast);
            if (isDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("[scheduleAlertForProgram] SET / UPDATED @");
                sb.append(alertTime);
                sb.append(" = ");
                sb.append(Util.formatDisplayDate(alertTime / 1000, true, true, true));
            }
        } else {
            getAlarmManager(this).cancel(broadcast);
            isDebug();
        }
        return fromBroadcast;
    }

    static AlarmManager getAlarmManager(AlertScheduler alertScheduler) {
        return alertScheduler.alarmManager;
    }

    static boolean isDebug() {
        return debug;
    }
}
