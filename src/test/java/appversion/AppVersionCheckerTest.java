/*
 * Checks AppVersionChecker against a stub version-check server whose properties table holds, per
 * app id, the latest and minimum versions, store URL and message per country. check() sets the
 * installed version name through the Robolectric package manager shadow, starts the asynchronous
 * check and polls for the callback while running the main looper. The parser test covers
 * JsonMapParser on its own.
 */
package appversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.welvelin.android.configuration.base.AppConfigurationReason;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.versioncheck.VersionCheckServer;

@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private VersionCheckServer server;

    @Before
    public void startServer() throws Exception {
        // Keys start with the app id, so "tvguide" is known and "other.app" is not.
        Properties table = new Properties();
        table.setProperty("tvguide.latest", "5.2.0");
        table.setProperty("tvguide.minimum", "5.0.0");
        table.setProperty("tvguide.url", "market://details?id=tvguide");
        table.setProperty("tvguide.message.NL", "Nieuwe versie");
        server = new VersionCheckServer(0, table);
        // The checker finds the stub only through this property; stopServer clears it again.
        System.setProperty("ellano.versioncheck.url", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("ellano.versioncheck.url");
    }

    private AppConfigResult check(String appId, String appVersion) throws InterruptedException {
        // The installed version is what gets compared with the table, so it is set before each
        // check.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = appVersion;
        AtomicReference<AppConfigResult> result = new AtomicReference<>();
        AppVersionChecker.getInstance().checkVersion(context, appId, "NL", result::set);
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds, and idles the main looper each
        // time so callbacks posted there get run; result is still null if none arrives.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void reportsNoUpdateOptionalUpdateOrMandatoryUpdate() throws Exception {
        // 5.2.0 equals the latest, so the reason is NO_UPDATE with an empty, non-null data map.
        AppConfigResult current = check("tvguide", "5.2.0");
        assertEquals(AppConfigurationReason.NO_UPDATE, current.getReason());
        assertTrue(current.getData().isEmpty());

        // 5.1.3 is below latest 5.2.0 but not below minimum 5.0.0, so the update is offered but
        // not mandatory.
        AppConfigResult optional = check("tvguide", "5.1.3");
        assertEquals(AppConfigurationReason.UPDATE, optional.getReason());
        assertEquals(false, optional.getData().get("mandatory"));
        assertEquals("Nieuwe versie", optional.getData().get("message"));
        assertEquals("market://details?id=tvguide", optional.getData().get("url"));

        // 4.10 is below minimum 5.0.0, so the same update becomes mandatory.
        AppConfigResult mandatory = check("tvguide", "4.10");
        assertEquals(AppConfigurationReason.UPDATE, mandatory.getReason());
        assertEquals(true, mandatory.getData().get("mandatory"));
    }

    @Test
    public void unknownAppGivesNoContentAndUnreachableServiceAnError() throws Exception {
        AppConfigResult unknown = check("other.app", "1.0");
        // An app missing from the table gives NO_CONTENT and null data rather than an empty map.
        assertEquals(AppConfigurationReason.NO_CONTENT, unknown.getReason());
        assertNull(unknown.getData());

        // Stopping the stub makes the next request fail, which must be reported as ERROR with null
        // data.
        server.stop();
        AppConfigResult unreachable = check("tvguide", "5.2.0");
        assertEquals(AppConfigurationReason.ERROR, unreachable.getReason());
        assertNull(unreachable.getData());
    }

    @Test
    public void parserKeepsOnlyTopLevelScalarsAndGivesNothingForBadJson() {
        // Of five keys only "url", "mandatory" and "build" are scalars; "nested" and "list" are
        // dropped, giving size 3.
        Map<String, Object> data = JsonMapParser.getInstance().parse(
                "{\"url\":\"u\",\"mandatory\":true,\"build\":7,\"nested\":{\"a\":1},\"list\":[1]}");
        assertEquals(3, data.size());
        // The number 7 stays an Integer, so it equals the boxed int.
        assertEquals(7, data.get("build"));
        // Input that is not JSON gives an empty map, not null or an exception.
        assertTrue(JsonMapParser.getInstance().parse("no json").isEmpty());
    }
}
