/*
 * Turns a push message into the individual notification settings that the base builder requests
 * through its overridden hooks. The title falls back to the app label, and the style depends on
 * whether the message has an image URL. A click launches the app's launcher activity, with the
 * message fields attached as extras under the public keys declared here. Channel ID and channel
 * name are both the app label. The small icon is the drawable named ic_stat_notify, or the
 * launcher icon if no such drawable exists. Most of the other hooks return fixed null, false, zero
 * or empty values.
 */
package com.welvelin.dpns.client.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class builds push notifications in a basic and generic way.
 * </p>
 */
public class BasicPushNotificationBuilder extends CustomPushNotificationBuilder {

    /*
     * Launch intent field keys under which the push notification data is passed to the launcher activity.
     */
    public static final String LAUNCH_INTENT_FIELD_TEXT = "com.welvelin.dpns.client.android.text";

    public static final String LAUNCH_INTENT_FIELD_TITLE = "com.welvelin.dpns.client.android.title";

    public static final String LAUNCH_INTENT_FIELD_SUBTITLE = "com.welvelin.dpns.client.android.subtitle";

    public static final String LAUNCH_INTENT_FIELD_IMAGE_URL = "com.welvelin.dpns.client.android.imageUrl";

    /**
     * Unlike the other launch keys, this one has no package prefix, so receivers must read the
     * request ID under exactly this name.
     */
    public static final String LAUNCH_INTENT_FIELD_REQUEST_ID = "PNS-Request-Id";

    public static final String LAUNCH_INTENT_FIELD_ORIGINAL_PRIORITY = "com.welvelin.dpns.client.android.originalPriority";

    public static final String LAUNCH_INTENT_FIELD_PRIORITY = "com.welvelin.dpns.client.android.priority";

    public static final String LAUNCH_INTENT_FIELD_SENT_TIME = "com.welvelin.dpns.client.android.sentTime";

    public static final String LAUNCH_INTENT_FIELD_TIME_TO_LIVE = "com.welvelin.dpns.client.android.ttl";

    public static final String LAUNCH_INTENT_FIELD_ENCRYPTED = "com.welvelin.dpns.client.android.encryption";

    /**
     * The extra stored under this key is a nested Bundle of the message's string key-value pairs,
     * not a flat set of extras.
     */
    public static final String LAUNCH_INTENT_FIELD_EXTRA_DATA = "com.welvelin.dpns.client.android.extra";

    /** Notification small icon drawable name. */
    protected static final String NOTIFICATION_ICON_RESOURCE_NAME = "ic_stat_notify";


    /**
     * The title comes from getTitle, so it falls back to the app label. The summary is null when
     * the subtitle is empty. The picture is fetched by getNotificationImage each time this style
     * is built.
     */
    private NotificationCompat.Style createBigPictureStyle(Context context, DPNSMessage message) {
        return new NotificationCompat.BigPictureStyle()
                .setBigContentTitle(getTitle(context, message))
                .setSummaryText(getSubtitle(context, message))
                .bigPicture(getNotificationImage(context, message));
    }

    /**
     * The subtitle, when non-empty, forms the first line above the text. For example, subtitle
     * "Sale" and text "50% off" give "Sale\n50% off", and an empty subtitle gives just "50% off".
     */
    private NotificationCompat.Style createBigTextStyle(Context context, DPNSMessage message) {

        StringBuilder bigText = new StringBuilder();
        if (!TextUtils.isEmpty(message.getSubtitle())) {
            bigText.append(message.getSubtitle());
            bigText.append("\n");
        }
        bigText.append(message.getText());

        return new NotificationCompat.BigTextStyle()
                .setBigContentTitle(getTitle(context, message))
                .bigText(bigText.toString());
    }

    /**
     * Flag 0 asks for no extra metadata. If the package lookup fails, this returns null, and both
     * getApplicationLabel and getLauncherIcon pass that result straight on.
     */
    private ApplicationInfo getApplicationInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (Logging.LOG_ENABLED) {
                String.format("Failed to get application info for package %s", packageName);
            }
            return null;
        }
    }

    /**
     * Resolves the user-visible app name, which is used as the title fallback and as both the
     * channel ID and the channel name.
     */
    private CharSequence getApplicationLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = getApplicationInfo(context);

        return packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Returns the resource ID of the application icon declared for the package. Both the large
     * icon and the small-icon fallback use it.
     */
    private int getLauncherIcon(Context context) {
        return getApplicationInfo(context).icon;
    }

    /**
     * Turns an empty subtitle into null, so the big-picture summary is left unset rather than set
     * to an empty string.
     */
    private CharSequence getSubtitle(Context context, DPNSMessage message) {
        if (!TextUtils.isEmpty(message.getSubtitle())) {
            return message.getSubtitle();
        }

        return null;
    }

    /**
     * Gets the notification channel ID.
     *
     * @param context application context
     * @param message push notification message
     * @return notification channel ID
     */
    @Override
    protected String getChannelId(Context context, DPNSMessage message) {
        // Because the ID depends only on the app label and never on the message, every
        // notification from this builder shares one channel.
        return String.valueOf(getApplicationLabel(context));
    }

    /**
     * Gets the notification channel name.
     *
     * @param context application context
     * @param message push notification message
     * @return user-friendly name of the notification channel
     */
    @Override
    protected String getChannelName(Context context, DPNSMessage message) {
        return String.valueOf(getApplicationLabel(context));
    }

    /**
     * Creates the notification content intent.
     *
     * This intent is the launcher activity intent, populated with launch intent fields for every notification field.
     *
     * @param context application context
     * @param message push notification message
     * @return intent on a notification click, or null if the package has no launcher activity
     */
    @Override
    protected PendingIntent getContentIntent(Context context, DPNSMessage message) {
        // getLaunchIntentForPackage returns null when the package declares no launcher activity,
        // which is why this method can return null.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // Setting a message-specific data URI makes intents for different messages unequal
            // under Intent.filterEquals. Without it, pending intents for different messages could
            // match each other.
            launchIntent.setData(message.toDataUri());

            // Only non-null string fields are added. An empty string still gets an extra, because
            // only null is checked here.
            String text = message.getText();
            if (text != null) {
                launchIntent.putExtra(LAUNCH_INTENT_FIELD_TEXT, text);
            }

            String title = message.getTitle();
            if (title != null) {
                launchIntent.putExtra(LAUNCH_INTENT_FIELD_TITLE, title);
            }

            String subtitle = message.getSubtitle();
            if (subtitle != null) {
                launchIntent.putExtra(LAUNCH_INTENT_FIELD_SUBTITLE, subtitle);
            }

            String imageUrl = message.getImageUrl();
            if (imageUrl != null) {
                launchIntent.putExtra(LAUNCH_INTENT_FIELD_IMAGE_URL, imageUrl);
            }

            // The request ID is stored as a Long extra, so receivers must read it with
            // getLongExtra or as a Long from the extras Bundle.
            Long requestId = message.getRequestId();
            if (requestId != null) {
                launchIntent.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
            }

            // These five fields are added unconditionally, so receivers can always expect them,
            // even for messages that omit the corresponding data.
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_ORIGINAL_PRIORITY, message.getOriginalPriority());
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_PRIORITY, message.getPriority());
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_SENT_TIME, message.getSentTime());
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_TIME_TO_LIVE, message.getTtl());
            launchIntent.putExtra(LAUNCH_INTENT_FIELD_ENCRYPTED, message.isEncrypted());

            Map<String, String> extraData = message.getExtraData();
            // An empty map adds no extra at all, so a receiver reading this key gets null rather
            // than an empty Bundle.
            if (!extraData.isEmpty()) {
                Bundle extraDataBundle = new Bundle();
                for (Map.Entry<String, String> extraDataEntry : extraData.entrySet()) {
                    extraDataBundle.putString(extraDataEntry.getKey(), extraDataEntry.getValue());
                }
                launchIntent.putExtra(LAUNCH_INTENT_FIELD_EXTRA_DATA, extraDataBundle);
            }

            // The message hash code is the request code, so messages with equal hashes map to the
            // same PendingIntent. FLAG_UPDATE_CURRENT then overwrites its extras with the latest
            // ones, and FLAG_ONE_SHOT lets each pending intent fire only once. Whatever
            // immutableFlag returns is combined with these flags.
            return PendingIntent.getActivity(context, message.hashCode(), launchIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                            | immutableFlag());
        }

        return null;
    }

    /**
     * Creates the large icon bitmap.
     *
     * @param context application context
     * @param message push notification message
     * @return bitmap of the launcher icon
     */
    @Override
    protected Bitmap getLargeIcon(Context context, DPNSMessage message) {
        // The large icon is always the app's launcher icon, decoded from resources on each call,
        // whatever the message contains.
        int launcherIconResourceId = getLauncherIcon(context);
        return BitmapFactory.decodeResource(context.getResources(), launcherIconResourceId);
    }

    /**
     * Public so that callers other than createBigPictureStyle can fetch the image. The message's
     * image URL is passed to BitmapDownloader unchanged.
     */
    public Bitmap getNotificationImage(Context context, DPNSMessage message) {
        return BitmapDownloader.downloadBitmap(context, message.getImageUrl());
    }

    /**
     * Creates the notification channel importance level.
     *
     * @param context application context
     * @param message push notification message
     * @return importance level
     */
    @Override
    protected int getNotificationImportance(Context context, DPNSMessage message) {
        // Returns NotificationManager.IMPORTANCE_DEFAULT (3) on Android N and later. On earlier
        // versions it returns the legacy NotificationCompat.PRIORITY_DEFAULT (0), because the
        // importance constants were added in Android N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return NotificationManager.IMPORTANCE_DEFAULT;
        } else {
            return NotificationCompat.PRIORITY_DEFAULT;
        }
    }

    /**
     * Gets the default small icon identifier.
     *
     * @param context application context
     * @param message push notification message
     * @return small icon drawable identifier
     */
    @Override
    protected int getSmallIcon(Context context, DPNSMessage message) {
        // getIdentifier returns 0 when the app has no drawable with this name, and that 0 is what
        // triggers the launcher-icon fallback below.
        int notificationIconResourceId = context.getResources().getIdentifier(NOTIFICATION_ICON_RESOURCE_NAME,
                "drawable", context.getPackageName());

        if (notificationIconResourceId != 0) {
            return notificationIconResourceId;
        }

        return getLauncherIcon(context);
    }

    /**
     * Gets the notification style.
     *
     * If the notification has an image, a {@link NotificationCompat.BigPictureStyle} style is used. Otherwise, a
     * {@link
     * NotificationCompat.BigTextStyle} is used.
     *
     * @param context application context
     * @param message push notification message
     * @return notification style
     */
    @Override
    protected NotificationCompat.Style getStyle(Context context, DPNSMessage message) {
        // Both a null and an empty image URL select the big-text style. Any other value selects
        // the picture style, whether or not a bitmap can actually be downloaded.
        if (!TextUtils.isEmpty(message.getImageUrl())) {
            return createBigPictureStyle(context, message);
        }

        return createBigTextStyle(context, message);
    }

    @Override
    protected CharSequence getText(Context context, DPNSMessage message) {
        // Normalizes empty text to null. Unlike the title, the text has no fallback value.
        if (!TextUtils.isEmpty(message.getText())) {
            return message.getText();
        }

        return null;
    }

    @Override
    protected CharSequence getTitle(Context context, DPNSMessage message) {
        // For example, a message with no title in an app labelled "Shop" gets "Shop" as its title.
        if (!TextUtils.isEmpty(message.getTitle())) {
            return message.getTitle();
        }

        return getApplicationLabel(context);
    }


    /**
     * From here on, every hook returns a fixed value that does not depend on the message.
     * Subclasses can override any of them to supply message-specific settings.
     */
    @Override
    protected List<NotificationCompat.Action> getActions(Context context, DPNSMessage message) {
        return null;
    }


    @Override
    protected AudioAttributes getAudioAttributes(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected Integer getBadgeIconType(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected String getCategory(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected int getChannelColor(Context context, DPNSMessage message) {
        return 0;
    }

    @Override
    protected String getChannelDescription(Context context, DPNSMessage message) {
        return null;
    }


    @Override
    protected String getChannelGroupId(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected CharSequence getChannelGroupName(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected Integer getColor(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected RemoteViews getCustomBigContentView(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected RemoteViews getCustomContentView(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected RemoteViews getCustomHeadsUpContentView(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected Uri getCustomSound(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected String getGroup(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected Integer getPriority(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected Uri getSound(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected long[] getVibrationPattern(Context context, DPNSMessage message) {
        // Returns an empty array rather than null, which is consistent with vibration being
        // disabled by isVibrationEnabled and shouldVibrate.
        return new long[0];
    }

    @Override
    protected Integer getVisibility(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected boolean isBadgeEnabled(Context context, DPNSMessage message) {
        return false;
    }

    @Override
    protected boolean isChannelLightsEnabled(Context context, DPNSMessage message) {
        return false;
    }

    @Override
    protected Boolean isGroupSummary(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected Boolean isOngoing(Context context, DPNSMessage message) {
        return null;
    }

    @Override
    protected boolean isVibrationEnabled(Context context, DPNSMessage message) {
        return false;
    }

    @Override
    protected boolean shouldPlaySound(Context context, DPNSMessage message) {
        // Sound is the only alert this builder enables. Lights, vibration and badges all return
        // false.
        return true;
    }

    @Override
    protected boolean shouldShowLights(Context context, DPNSMessage message) {
        return false;
    }

    @Override
    protected boolean shouldShowSmallIcon(Context context, DPNSMessage message) {
        // The small icon is always shown, using the drawable chosen by getSmallIcon.
        return true;
    }

    @Override
    protected boolean shouldVibrate(Context context, DPNSMessage message) {
        return false;
    }
}
