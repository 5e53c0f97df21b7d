/*
 * Runs the push client inside the app: resuming activities registers with the push server and
 * later pings it, and a data message turns into the app's notification, whose tap is recorded and
 * opens the movies tab. PushTestSupport provides a fresh push server and client for each test
 * along with the waiting helpers. Each step that leaves work in the background is followed by
 * awaitTasks or await, which also run the main looper.
 */
package com.welvelin.dpns.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import nl.mirofen.ellano.R;
import nl.melveza.android.ellano.ScreenTestSupport;
import nl.melveza.android.ellano.VertigoActivityTabhost;
import nl.melveza.android.ellano.vertigo.films.MoviesFragment;
import nl.mirofen.android.lib.view.AnimatedFragmentTabHost;
import stubs.content.ContentServer;
import stubs.push.PushServer;

/**
 * The app's side of push: the first resume registers for push with the tag "live", and
 * the resumes ping; a message becomes the app's notification, whose tap opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPushRegistrationTest extends PushTestSupport {

    @Test
    public void resumingTheAppRegistersWithTheLiveTagAndPings() throws Exception {
        // A plain Activity is enough: the resume itself starts the registration.
        Robolectric.buildActivity(Activity.class).setup();
        awaitTasks();
        // The server keeps devices under the secret the client got when it registered.
        PushServer.Device device = server.device(DPNS.getInstance(context).getDeviceSecret());
        assertTrue(device.pushEnabled);
        assertTrue(device.tags.contains("live"));

        // The client pings at most once a day: a day later, the next resume pings.
        DPNSPreferences preferences = DPNSPreferences.getInstance(context);
        // A last ping at the epoch makes more than a day seem to have passed.
        preferences.putDate("lastPingDate", new Date(0));
        preferences.apply();
        Robolectric.buildActivity(Activity.class).setup();
        // The device object is read live, so the wait sees the ping count rise.
        await(() -> device.pings > 0);
    }

    @Test
    public void aMessageBecomesTheAppsNotificationWhoseTapOpensItsLink() throws Exception {
        ContentServer content = ScreenTestSupport.startContent();
        ActivityController<VertigoActivityTabhost> screen = ScreenTestSupport.startScreen();
        awaitTasks();
        PushServer.Device device = server.device(DPNS.getInstance(context).getDeviceSecret());

        // Request id 42 becomes the notification's id, looked up below; the action is the link
        // opened after the tap.
        receive("PNS-Request-Id", "42", "PNS-Message-Title", "Films vanavond", "action", "tvguidevu://panel/timelist/movie");
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        await(() -> notifications.size() == 1);
        Notification notification = notifications.getNotification(42);
        assertEquals("Films vanavond", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());

        // The tap: the proxy records "opened" and opens the main screen, which opens the link.
        Robolectric.buildActivity(DPNSProxyActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        // Two statistics: the first from the message's arrival, the second from the tap.
        await(() -> device.deliveryStatistics.size() == 2);
        assertEquals("opened", device.deliveryStatistics.get(1).get("event").getAsString());
        Intent launch = shadowOf(context).getNextStartedActivity();
        // The activity the proxy started is passed to the running screen as a new intent, which
        // then switches tabs.
        screen.newIntent(launch);
        AnimatedFragmentTabHost tabs = screen.get().findViewById(android.R.id.tabhost);
        ScreenTestSupport.idleUntil(() -> tabs.getActiveFragment() instanceof MoviesFragment);
        content.stop();
    }
}
