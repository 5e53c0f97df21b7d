/*
 * Tests two parts of the kit's base package: the RATAS connector's request and its parsing of the
 * answer, and the location collector's keeping of the last fix. Both tests first clear the kit's
 * singletons; the first also uses a collector server started with port 0. The RATAS answer arrives
 * asynchronously, so that test runs the main looper while it polls.
 */
package com.drasalor.kit.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.drasalor.kit.KitTestSupport;
import com.drasalor.kit.base.ratas.RatasConnector;
import com.drasalor.kit.base.util.LocationCollector;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.collector.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class RatasAndLocationTest {
    private CollectorServer collector;

    @Before
    public void setUp() throws Exception {
        KitTestSupport.resetSingletons();
        collector = new CollectorServer(0);
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    @Test
    public void ratasFetchDeliversTheKeyValuesWithLocationAndOptOuts() throws Exception {
        // The server answers the path "shogun/client-1" with the extras {"kva001":"3"}; the
        // connector passes them on under the key "adkv" as "kva001=3".
        collector.putRatas("shogun/client-1", "{\"extras\":{\"kva001\":\"3\"}}");
        Location location = new Location("test");
        location.setLatitude(52.37);
        location.setLongitude(4.9);
        final Map<String, String> results = new HashMap<>();

        // Results land in the map through results::put; the location opt-out passed last shows up
        // as an opt-out cookie, while the coordinates still go in the query.
        new RatasConnector().fetchData(collector.url() + "/ratas", "client-1", "android-1", location,
                results::put, RatasConnector.OptOut.LOCATION.getValue());

        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            // Robolectric runs work posted to the main looper only when it is idled, so the result
            // callback can land while the loop waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("kva001=3", results.get("adkv"));
        CollectorServer.Received request = collector.received("/ratas/").get(0);
        assertEquals("/ratas/shogun/client-1", request.path);
        // The coordinates go into the query as lat and long, in the form they were set: 52.37 and
        // 4.9.
        assertEquals("lat=52.37&long=4.9", request.query);
        // The cookie string is the failure message, so a miss shows what was actually sent.
        assertTrue(request.cookies, request.cookies.contains("AndroidID=android-1"));
        assertTrue(request.cookies, request.cookies.contains("SanomaOO=loc1"));
    }

    @Test
    public void locationCollectorKeepsTheLastFixAndTellsItsListeners() throws Exception {
        LocationCollector.init(RuntimeEnvironment.getApplication());
        LocationCollector collector = LocationCollector.getInstance();
        final Location[] heard = new Location[1];
        collector.addListener(location -> heard[0] = location);
        // Listeners are added before enabling, so the first fix already reaches the listener.
        collector.setEnabled(true);
        assertTrue(collector.isEnabled());

        Location fix = new Location("fused");
        collector.onLocationChanged(fix);
        assertSame(fix, collector.getLocation());
        assertSame(fix, heard[0]);
        collector.setEnabled(false);
        // Disabling keeps the last fix instead of clearing it.
        assertNotNull(collector.getLocation());
    }
}
