package com.welvelin.dpns.client.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.push.PushServer;

/**
 * The app's side of push (job 48): the first resume registers for push with the tag "live", and
 * every resume pings.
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
        await(() -> device.pings > 0);
    }
}
