package push;

import android.content.Context;

import com.welvelin.dpns.client.android.BasicPushNotificationBuilder;
import com.welvelin.dpns.client.android.DPNSMessage;

import nl.mirofen.ellano.R;

/**
 * The app's push notification builder (set in EllaNoApp): the basic notification, whose tap opens
 * the launcher activity with the message's extra data, which VertigoActivityTabhost handles. It
 * shows the app's notification icon, as the app's own notifications do.
 */
public class PushNotificationBuilder extends BasicPushNotificationBuilder {

    @Override
    protected int getSmallIcon(Context context, DPNSMessage message) {
        return R.drawable.ic_notification;
    }
}
