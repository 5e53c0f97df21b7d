package com.welvelin.dpns.client.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.push.PushServer;

/**
 * The app's side of push (job 48): the first resume registers for push with the tag "live", and
 * the resumes ping.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPushRegistrationTest extends PushTestSupport {

    @Test
    public void resumingTheAppRegistersWithTheLiveTagAndPings() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        awaitTasks();
        PushServer.Device device = server.device(DPNS.getInstance(context).getDeviceSecret());
        assertTrue(device.pushEnabled);
        assertTrue(device.tags.contains("live"));

        // The client pings at most once a day: a day later, the next resume pings.
        DPNSPreferences preferences = DPNSPreferences.getInstance(context);
        preferences.putDate("lastPingDate", new Date(0));
        preferences.apply();
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> device.pings > 0);
    }
}
