package push;

import com.welvelin.dpns.client.android.BasicPushNotificationBuilder;

/**
 * The app's push notification builder (set in EllaNoApp): the basic notification, whose tap opens
 * the launcher activity with the message's extra data, which VertigoActivityTabhost handles.
 */
public class PushNotificationBuilder extends BasicPushNotificationBuilder {
}
