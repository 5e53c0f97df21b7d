package com.welvelin.dpns.client.android;

import android.R;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;

/**
 * Base class for a {@link PushNotificationBuilder} that builds its {@link Notification}, {@link NotificationChannel}
 * and {@link NotificationChannelGroup} from the parts returned by the abstract methods below.
 * <p>
 * If any of these methods throws a {@link RuntimeException}, the build methods return null.
 */
public abstract class CustomPushNotificationBuilder implements PushNotificationBuilder {

    /**
     * Extra keys shared by every intent built here. The statistics service intents and the proxy
     * activity intent carry the requestId under the same key. The wrapped PendingIntent of an
     * action or of the content intent uses a key of its own.
     */
    private static final String LAUNCH_INTENT_FIELD_REQUEST_ID = "com.welvelin.dpns.client.android.requestId";
    private static final String LAUNCH_INTENT_FIELD_STATISTICS_TYPE = "com.welvelin.dpns.client.android.statisticsType";
    private static final String LAUNCH_INTENT_FIELD_PENDING_INTENT = "com.welvelin.dpns.client.android.pendingIntent";

    /**
     * This method can be used to get the channelId.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The channelId.
     */
    protected abstract String getChannelId(Context context, DPNSMessage message);

    /**
     * This method can be used to get the channel name.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The channel name.
     */
    protected abstract String getChannelName(Context context, DPNSMessage message);

    /**
     * This method can be used to get the channel notification importance.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The channel notification importance.
     */
    protected abstract int getNotificationImportance(Context context, DPNSMessage message);

    /**
     * This method can be used to get whether or not lights have to be enabled on the channel.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return Whether or not lights have to be enabled on the channel.
     */
    protected abstract boolean isChannelLightsEnabled(Context context, DPNSMessage message);

    /**
     * This method can be used to get the channel color.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The channel color.
     */
    protected abstract int getChannelColor(Context context, DPNSMessage message);

    /**
     * This method can be used to get the channel description.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The channel description.
     */
    protected abstract String getChannelDescription(Context context, DPNSMessage message);

    /**
     * This method can be used to get whether or not badges need to be shown for the channel.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return Whether or not badges need to be shown for the channel.
     */
    protected abstract boolean isBadgeEnabled(Context context, DPNSMessage message);

    /**
     * This method can be used to get the channel group id.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The channel group id.
     */
    protected abstract String getChannelGroupId(Context context, DPNSMessage message);

    /**
     * This method can be used to get the channel group name.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The channel group name.
     */
    protected abstract CharSequence getChannelGroupName(Context context, DPNSMessage message);

    /**
     * This method can be used to get whether or not vibration needs to be enabled for the channel.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return Whether or not vibration needs to be enabled for the channel.
     */
    protected abstract boolean isVibrationEnabled(Context context, DPNSMessage message);

    /**
     * This method can be used to get the vibration pattern for the channel.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The vibration pattern for the channel.
     */
    protected abstract long[] getVibrationPattern(Context context, DPNSMessage message);

    /**
     * This method can be used to get the channel sound.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The channel sound.
     */
    protected abstract Uri getSound(Context context, DPNSMessage message);

    /**
     * This method can be used to get the channel sound's audio attributes.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The channel sound's audio attributes.
     */
    protected abstract AudioAttributes getAudioAttributes(Context context, DPNSMessage message);

    /**
     * This method can be used to get whether or not a small icon should be shown for the notification.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return Whether or not to show a small icon for the notification.
     */
    protected abstract boolean shouldShowSmallIcon(Context context, DPNSMessage message);

    /**
     * This method can be used to get the small icon resource id.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The small icon resource id.
     */
    protected abstract int getSmallIcon(Context context, DPNSMessage message);

    /**
     * This method can be used to get the large icon (bitmap).
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The large icon (bitmap).
     */
    protected abstract Bitmap getLargeIcon(Context context, DPNSMessage message);

    /**
     * This method can be used to get the {@link NotificationCompat.Style} which should be used
     * to style the notification.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The {@link NotificationCompat.Style} used to style the notification.
     */
    protected abstract NotificationCompat.Style getStyle(Context context, DPNSMessage message);

    /**
     * This method can be used to get the big content view which should be used / shown when the
     * notification is expanded.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The big content view which should be used / shown when the notification is expanded.
     */
    protected abstract RemoteViews getCustomBigContentView(Context context, DPNSMessage message);

    /**
     * This method can be used to get the heads-up content view which should be used if heads-up
     * notifications are supported.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The heads-up content view which should be used if heads-up notifications are supported
     */
    protected abstract RemoteViews getCustomHeadsUpContentView(Context context, DPNSMessage message);

    /**
     * This method can be used to get the content view which should be used / shown when the notification is not expanded.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The content view which should be used / shown when the notification is not expanded.
     */
    protected abstract RemoteViews getCustomContentView(Context context, DPNSMessage message);

    /**
     * This method can be used to get whether or not the notification is ongoing.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return Whether or not the notification is ongoing.
     */
    protected abstract Boolean isOngoing(Context context, DPNSMessage message);

    /**
     * This method can be used to get the priority for the notification
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The priority for the notification.
     */
    protected abstract Integer getPriority(Context context, DPNSMessage message);

    /**
     * This method can be used to get whether or not this notification is a group summary.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return Whether or not this notification is a group summary.
     */
    protected abstract Boolean isGroupSummary(Context context, DPNSMessage message);

    /**
     * This method can be used to get the group id this notification needs to be added to.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The group id this notification needs to be added to.
     */
    protected abstract String getGroup(Context context, DPNSMessage message);

    /**
     * This method can be used to get the color for the notification.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The color for the notification.
     */
    protected abstract Integer getColor(Context context, DPNSMessage message);

    /**
     * This method can be used to get the category for the notification.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The category for the notification.
     */
    protected abstract String getCategory(Context context, DPNSMessage message);

    /**
     * This method can be used to get the badge icon type for the notification.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The badge icon type for the notification.
     */
    protected abstract Integer getBadgeIconType(Context context, DPNSMessage message);

    /**
     * This method can be used to get the visibility for the notification.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The visibility for the notification.
     */
    protected abstract Integer getVisibility(Context context, DPNSMessage message);

    /**
     * This method can be used to get whether the notification should play a sound. If true, the default
     * sound is used, or the custom sound from {@link #getCustomSound(Context, DPNSMessage)} when one is given.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return Whether the notification should play a sound.
     */
    protected abstract boolean shouldPlaySound(Context context, DPNSMessage message);

    /**
     * This method can be used to get whether or the notification should vibrate the device.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return Whether the notification should vibrate the device.
     */
    protected abstract boolean shouldVibrate(Context context, DPNSMessage message);

    /**
     * This method can be used to get whether or the notification should show lights on the device.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return Whether the notification should show lights on the device.
     */
    protected abstract boolean shouldShowLights(Context context, DPNSMessage message);

    /**
     * This method can be used to get the title for the notification.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The title for the notification.
     */
    protected abstract CharSequence getTitle(Context context, DPNSMessage message);

    /**
     * This method can be used to get the message for the notification.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The message for the notification.
     */
    protected abstract CharSequence getText(Context context, DPNSMessage message);

    /**
     * This method can be used to get a custom sound, or null (to indicate the default sound).
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return A custom sound to use, or null.
     */
    protected abstract Uri getCustomSound(Context context, DPNSMessage message);

    /**
     * This method can be used to get the actions which can be shown in the notification.
     * <p>
     * When the message has a requestId, the actions will automatically be measured for usage statistics.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The actions which can be shown in the notification.
     */
    protected abstract List<NotificationCompat.Action> getActions(Context context, DPNSMessage message);

    /**
     * This method can be used to get the PendingIntent which should be used when the notification is clicked.
     * <p>
     * The returned PendingIntent is forwarded through the DPNSProxyActivity.
     *
     * @param context The {@link Context} which can be used to retrieve DPNS configuration.
     * @param message The {@link DPNSMessage} for which the notification shall be constructed.
     * @return The PendingIntent which should be used when the notification is clicked.
     */
    protected abstract PendingIntent getContentIntent(Context context, DPNSMessage message);

    /**
     * Returns null below Android O (API 26), where NotificationChannel does not exist. Callers
     * must treat null as "no channel" rather than as a failure. Empty description or group id
     * leaves that field unset instead of setting it to "".
     */
    private NotificationChannel buildChannel(String channelId, String channelName, int notificationImportance, String channelDescription, String channelGroupId, boolean showBadge, boolean enableLight, int lightColor, Uri soundUri, AudioAttributes audioAttributes, boolean enableVibration, long[] vibrationPattern) {
        NotificationChannel channel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(channelId, channelName, notificationImportance);

            if (!TextUtils.isEmpty(channelDescription)) {
                channel.setDescription(channelDescription);
            }

            if (!TextUtils.isEmpty(channelGroupId)) {
                channel.setGroup(channelGroupId);
            }

            channel.enableLights(enableLight);
            channel.setLightColor(lightColor);
            channel.setShowBadge(showBadge);

            // Both parts are required because the platform call takes them together. If either is
            // null, the channel keeps its own default sound.
            if (soundUri != null && audioAttributes != null) {
                channel.setSound(soundUri, audioAttributes);
            }

            channel.enableVibration(enableVibration);
            // A null or zero-length pattern is skipped, so only the enableVibration flag applies.
            if (vibrationPattern != null && vibrationPattern.length > 0) {
                channel.setVibrationPattern(vibrationPattern);
            }
        } else {
            channel = null;
        }

        return channel;
    }

    /**
     * Wraps an action so that tapping it first reaches the statistics service. The original action
     * intent travels along as an extra, and the icon and title are kept. The list position decides
     * the event: 0 gives ACTION_1, 1 gives ACTION_2, and 2 or higher gives ACTION_OTHER. Without a
     * requestId the action is returned unchanged and is not measured.
     */
    private static NotificationCompat.Action createMeasurableAction(Context context, int index, NotificationCompat.Action action, Long requestId) {
        if (requestId == null) {
            // We can't measure without a requestId, so just return the action as is.
            return action;
        }

        // Depending on the index we request a different statistics event.
        DPNSDeliveryStatisticsEvent event;
        if (index == 0) {
            event = DPNSDeliveryStatisticsEvent.ACTION_1;
        } else if (index == 1) {
            event = DPNSDeliveryStatisticsEvent.ACTION_2;
        } else {
            // Any further actions are measured as ACTION_OTHER.
            event = DPNSDeliveryStatisticsEvent.ACTION_OTHER;
        }

        Intent intent = new Intent(context, DPNSPushHandlerStatisticsIntentService.class);
        // PendingIntents are matched by Intent equality, which compares the action but not the
        // extras. Since the request code is always 0, this action string keeps buttons of
        // different messages or events apart, for example "42 - " followed by the event name.
        // Without it, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier button.
        intent.setAction(requestId + " - " + event.getName());
        intent.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
        // The event is sent as its enum ordinal, so reordering DPNSDeliveryStatisticsEvent
        // constants changes which event is recorded.
        intent.putExtra(LAUNCH_INTENT_FIELD_STATISTICS_TYPE, event.ordinal());
        intent.putExtra(LAUNCH_INTENT_FIELD_PENDING_INTENT, action.actionIntent);

        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        return new NotificationCompat.Action.Builder(action.icon, action.title, pendingIntent).build();
    }

    /**
     * Combines the three flags into one bitmask; 0 means no defaults. Example: sound and lights
     * but no vibration gives DEFAULT_SOUND | DEFAULT_LIGHTS = 1 | 4 = 5.
     */
    private int getDefaults(Context context, DPNSMessage message) {
        int defaults = 0;
        if (shouldPlaySound(context, message)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (shouldVibrate(context, message)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (shouldShowLights(context, message)) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        return defaults;
    }

    /**
     * Returns null when the message has no requestId, so dismissals are only measured for messages
     * that have one. The action string carries the DISMISSED event name, which keeps this intent
     * apart from the action-button intents of the same request.
     */
    private static PendingIntent getDeleteIntent(Context context, Long requestId) {
        if (requestId == null) {
            return null;
        }

        Intent intent = new Intent(context, DPNSPushHandlerStatisticsIntentService.class);
        intent.setAction(String.valueOf(requestId) + " - " + DPNSDeliveryStatisticsEvent.DISMISSED.getName());
        intent.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
        intent.putExtra(LAUNCH_INTENT_FIELD_STATISTICS_TYPE, DPNSDeliveryStatisticsEvent.DISMISSED.ordinal());
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
    }

    /**
     * INVISIBLE rather than GONE, so the view still takes its space and the rest of the layout
     * does not shift. A null view, for example an unset big content view, is ignored.
     */
    private static void hideIconOnView(RemoteViews remoteViews, int layoutId) {
        if (remoteViews == null) {
            return;
        }

        remoteViews.setViewVisibility(layoutId, View.INVISIBLE);
    }

    /**
     * Works by finding the framework view id "right_icon" by name in the "android" package, the
     * package of the imported android.R. An id of 0 means this device has no such view, and
     * nothing is hidden.
     */
    @SuppressWarnings("deprecation")
    private static void hideNotificationSmallIcon(Context context, Notification notification) {
        // Only applies up to Android 6.0, where the small icon is shown in the "right_icon" view.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return;
        }

        int id = context.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
        if (id == 0) {
            return;
        }

        // Uses the deprecated contentView and bigContentView fields, hence the suppression above.
        // Both are edited in place on the already built Notification.
        hideIconOnView(notification.contentView, id);
        hideIconOnView(notification.bigContentView, id);
    }

    /**
     * Every optional part is applied only when present. Null objects, a small icon of 0, and empty
     * category or group strings are all skipped, so the builder keeps its own value for them.
     */
    private static Notification buildNotification(Context context, String channelId, CharSequence title, CharSequence text, int smallIcon, Bitmap largeIcon, List<NotificationCompat.Action> actions, boolean shouldPlaySound, Uri customSound, Integer visibility, String category, Integer color, String group, Boolean groupSummary, Integer notificationPriority, Boolean isOngoing, int defaults, PendingIntent contentIntent, NotificationCompat.Style style, Long requestId, int hashCode, boolean isShowSmallIcon, RemoteViews customContentView, RemoteViews customBigContentView, RemoteViews customHeadsUpContentView, Integer badgeIconType) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        if (title != null) {
            notificationBuilder.setContentTitle(title);
        }

        if (text != null) {
            notificationBuilder.setContentText(text);
            notificationBuilder.setTicker(text);
        }

        if (smallIcon != 0) {
            notificationBuilder.setSmallIcon(smallIcon);
        }

        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon);
        }

        // The list index picks the statistics event, so the order of getActions decides which
        // button counts as ACTION_1 or ACTION_2.
        if (actions != null && !actions.isEmpty()) {
            for (int i = 0; i < actions.size(); i++) {
                notificationBuilder.addAction(createMeasurableAction(context, i, actions.get(i), requestId));
            }
        }

        // A custom sound is only applied when sound is wanted. Otherwise sound is governed solely
        // by the DEFAULT_SOUND bit in defaults.
        if (shouldPlaySound && customSound != null) {
            notificationBuilder.setSound(customSound);
            defaults &= ~Notification.DEFAULT_SOUND;
        }

        if (visibility != null) {
            notificationBuilder.setVisibility(visibility);
        }

        if (!TextUtils.isEmpty(category)) {
            notificationBuilder.setCategory(category);
        }

        if (color != null) {
            notificationBuilder.setColor(color);
        }

        if (!TextUtils.isEmpty(group)) {
            notificationBuilder.setGroup(group);
        }

        if (groupSummary != null) {
            notificationBuilder.setGroupSummary(groupSummary);
        }

        if (notificationPriority != null) {
            notificationBuilder.setPriority(notificationPriority);
        }

        if (isOngoing != null) {
            notificationBuilder.setOngoing(isOngoing);
        }

        notificationBuilder.setAutoCancel(true);

        if (customContentView != null) {
            notificationBuilder.setCustomContentView(customContentView);
        }

        if (customBigContentView != null) {
            notificationBuilder.setCustomBigContentView(customBigContentView);
        }

        if (customHeadsUpContentView != null) {
            notificationBuilder.setCustomHeadsUpContentView(customHeadsUpContentView);
        }

        if (badgeIconType != null) {
            notificationBuilder.setBadgeIconType(badgeIconType);
        }

        // The caller's content intent is never set directly. It is wrapped in an intent to
        // DPNSProxyActivity, together with the requestId when there is one.
        if (contentIntent != null) {
            // This creates an intent which forwards the content intent & requestId to the DPNSProxyActivity.
            // We use flags CLEAR_TOP and NEW_TASK,
            // CLEAR_TOP  -> clear back stack.
            // NEW_TASK   -> create new back stack with this activity (which also will be receiving the intent).
            Intent launchIntent = new Intent(context, DPNSProxyActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_PENDING_INTENT, contentIntent);
            if (requestId != null) {
                launchIntent.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
            }
            // The message hash code is the request code, so each message gets its own
            // PendingIntent. FLAG_ONE_SHOT lets it fire only once. Two messages with equal hash
            // codes share one PendingIntent, and the later extras win through FLAG_UPDATE_CURRENT.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, hashCode, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                    | immutableFlag());
            notificationBuilder.setContentIntent(pendingIntent);
        }

        notificationBuilder.setDefaults(defaults);

        if (style != null) {
            notificationBuilder.setStyle(style);
        }

        // May be null when there is no requestId, and is passed on as is.
        PendingIntent deleteIntent = getDeleteIntent(context, requestId);
        notificationBuilder.setDeleteIntent(deleteIntent);

        Notification notification = notificationBuilder.build();
        // Must run after the Notification is built, because it edits the views of the finished
        // Notification.
        if (!isShowSmallIcon) {
            hideNotificationSmallIcon(context, notification);
        }
        return notification;
    }

    /**
     * Final, so subclasses supply parts only through the abstract getters. All getters run inside
     * one try block before anything is built: a RuntimeException from any of them returns null, so
     * no partly configured notification is ever built.
     */
    @Override
    public final Notification buildNotification(Context context, DPNSMessage message) {
        // May be null. Without it, actions, clicks and dismissals are not measured, although
        // clicks are still forwarded through the proxy activity.
        Long requestId = message.getRequestId();
        // The hashcode of the message is used as request code of the content intent, so different messages get distinct intents.
        int hashcode = message.hashCode();

        String channelId;
        CharSequence title;
        CharSequence text;
        int smallIcon;
        int defaults;
        PendingIntent contentIntent;
        Bitmap largeIcon;
        List<NotificationCompat.Action> actions;
        boolean shouldPlaySound;
        Uri customSound;
        Integer visibility;
        String category;
        Integer color;
        String group;
        Boolean groupSummary;
        Integer priority;
        Boolean isOngoing;
        NotificationCompat.Style style;
        boolean isShowSmallIcon;
        RemoteViews customContentView;
        RemoteViews customBigContentView;
        RemoteViews customHeadsUpContentView;
        Integer badgeIconType;

        try {
            channelId = getChannelId(context, message);
            title = getTitle(context, message);
            text = getText(context, message);
            smallIcon = getSmallIcon(context, message);
            // getDefaults calls shouldPlaySound, shouldVibrate and shouldShowLights itself.
            // shouldPlaySound is called again below, so a subclass must return the same value for
            // the same message both times.
            defaults = getDefaults(context, message);
            contentIntent = getContentIntent(context, message);
            largeIcon = getLargeIcon(context, message);
            actions = getActions(context, message);
            shouldPlaySound = shouldPlaySound(context, message);
            customSound = getCustomSound(context, message);
            visibility = getVisibility(context, message);
            category = getCategory(context, message);
            color = getColor(context, message);
            group = getGroup(context, message);
            groupSummary = isGroupSummary(context, message);
            priority = getPriority(context, message);
            isOngoing = isOngoing(context, message);
            isShowSmallIcon = shouldShowSmallIcon(context, message);
            customContentView = getCustomContentView(context, message);
            customBigContentView = getCustomBigContentView(context, message);
            customHeadsUpContentView = getCustomHeadsUpContentView(context, message);
            badgeIconType = getBadgeIconType(context, message);
            style = getStyle(context, message);
        } catch (RuntimeException e) {
            boolean logEnabled = Logging.LOG_ENABLED;
            return null;
        }

        return buildNotification(context, channelId, title, text, smallIcon, largeIcon, actions, shouldPlaySound, customSound, visibility, category, color, group, groupSummary, priority, isOngoing, defaults, contentIntent, style, requestId, hashcode, isShowSmallIcon, customContentView, customBigContentView, customHeadsUpContentView, badgeIconType);
    }

    /**
     * Every getter runs even when the channel already exists, so a throwing getter returns null in
     * that case too.
     */
    @Override
    public NotificationChannel buildNotificationChannel(Context context, DPNSMessage message, NotificationManager notificationManager) {
        NotificationChannel notificationChannel;

        String channelId;
        String channelName;
        int notificationImportance;
        boolean channelLightsEnabled;
        int channelColor;
        String channelDescription;
        boolean showBadge;
        String channelGroupId;
        boolean vibrationEnabled;
        long[] vibrationPattern;
        Uri sound;
        AudioAttributes audioAttributes;

        try {
            channelId = getChannelId(context, message);
            channelName = getChannelName(context, message);
            notificationImportance = getNotificationImportance(context, message);
            channelLightsEnabled = isChannelLightsEnabled(context, message);
            channelColor = getChannelColor(context, message);
            channelDescription = getChannelDescription(context, message);
            showBadge = isBadgeEnabled(context, message);
            channelGroupId = getChannelGroupId(context, message);
            vibrationEnabled = isVibrationEnabled(context, message);
            vibrationPattern = getVibrationPattern(context, message);
            sound = getSound(context, message);
            audioAttributes = getAudioAttributes(context, message);
        } catch (RuntimeException e) {
            boolean logEnabled = Logging.LOG_ENABLED;
            return null;
        }

        // An existing channel is returned as found, not rebuilt. Importance, sound, vibration and
        // lights of a created channel can no longer be changed by the app, so changed getter
        // results only take effect for a new channel id.
        notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (notificationChannel != null) {
            // The given notification channel already exists and since we can't change the existing configuration, we'll assume it
            // is the desired configuration.
            return notificationChannel;
        }

        // Null here means the device is below Android O.
        notificationChannel = buildChannel(channelId, channelName, notificationImportance, channelDescription, channelGroupId, showBadge, channelLightsEnabled, channelColor, sound, audioAttributes, vibrationEnabled, vibrationPattern);
        if (notificationChannel == null) {
            return null;
        }
        notificationManager.createNotificationChannel(notificationChannel);
        return notificationChannel;
    }

    /**
     * Returns null when the group id or name is empty, or when a getter throws. A matching
     * existing group is returned with its name untouched. Otherwise a new group is created and
     * registered.
     */
    @Override
    public NotificationChannelGroup buildNotificationChannelGroup(Context context, DPNSMessage message, NotificationManager notificationManager) {
        String channelGroupId;
        CharSequence channelGroupName;
        NotificationChannelGroup notificationChannelGroup = null;

        try {
            channelGroupId = getChannelGroupId(context, message);
            channelGroupName = getChannelGroupName(context, message);
        } catch (RuntimeException e) {
            boolean logEnabled = Logging.LOG_ENABLED;
            return null;
        }

        if (TextUtils.isEmpty(channelGroupId) || TextUtils.isEmpty(channelGroupName)) {
            return null;
        }

        // Create the notification channel group ourselves if it isn't present.
        if (notificationManager.getNotificationChannelGroups() != null && !notificationManager.getNotificationChannelGroups().isEmpty()) {
            // Matches on id only; a different name does not create a second group.
            for (NotificationChannelGroup channelGroup : notificationManager.getNotificationChannelGroups()) {
                if (channelGroupId.equals(channelGroup.getId())) {
                    notificationChannelGroup = channelGroup;
                    break;
                }
            }
        }

        if (notificationChannelGroup == null) {
            notificationChannelGroup = new NotificationChannelGroup(channelGroupId, channelGroupName);
            notificationManager.createNotificationChannelGroup(notificationChannelGroup);
        }

        return notificationChannelGroup;
    }

    /**
     * A present requestId is truncated to int, so values beyond int range wrap: 4294967297L gives
     * 1. The same requestId always gives the same id, so a repeated message uses the id of the
     * earlier one. Without a requestId, the message hash code is used.
     */
    @Override
    public int getNextId(DPNSMessage message) {
        if (message.getRequestId() != null) {
            return message.getRequestId().intValue();
        }

        return message.hashCode();
    }

    /** FLAG_IMMUTABLE where the platform has it (Android 6 and up), otherwise no flag. */
    static int immutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
