/*
 * Checks how ConsentManager's init treats an IAB consent string that is already stored. With a
 * last-update time one day old it keeps the string and schedules its next check about two days
 * ahead. With a four-day-old time it schedules a check within seconds. With IAB switched off it
 * clears the string. The delay tests read when the main looper's next scheduled task is due, after
 * init has run.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.drasalor.kit.KitTestSupport;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// The kit on a plain application: the app's own start-up (consent, analytics) stays out of it.
@Config(application = Application.class)
public class ConsentManagerTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Resetting the kit's singletons makes getInstance hand each test a manager that has not
        // yet seen an earlier test's init.
        KitTestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void cachedConsentIsFreshForThreeDays() {
        // Consent stored one day ago leaves about two days until the next check; the one-minute
        // tolerance absorbs the time between writing the timestamp and reading the looper.
        assertEquals(TimeUnit.DAYS.toMillis(2), nextCheckAfterInit(TimeUnit.DAYS.toMillis(1)), 60000);
        assertEquals("BOCached", ConsentManager.getInstance().getConsentString());
        assertTrue(ConsentManager.getInstance().hasConsent());
    }

    @Test
    public void staleConsentIsCheckedAgainSoon() throws Exception {
        // Four days old is past the freshness window, so the next check comes about five seconds
        // after init, within one second.
        assertEquals(TimeUnit.SECONDS.toMillis(5), nextCheckAfterInit(TimeUnit.DAYS.toMillis(4)), 1000);
    }

    /**
     * Stores the consent with a last-update time age milliseconds in the past, runs init, then
     * polls for up to five seconds of wall time until a delayed task appears on the main looper.
     */
    private long nextCheckAfterInit(long age) {
        KitTestSupport.storeIabConsent(RuntimeEnvironment.getApplication(), "BOCached");
        prefs.edit().putLong("SKit_Consent_LAST_UPDATE_TIME", System.currentTimeMillis() - age).commit();
        ConsentManager.getInstance().init(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Runs what other parts' background work posted for now, so that only delayed tasks remain.
            shadowOf(Looper.getMainLooper()).idle();
            // A zero next-task time means nothing delayed is queued yet, so the loop keeps waiting
            // for init's background work to post it.
            if (!shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
                break;
            }
            // Yielding gives background threads a turn between looper runs instead of spinning on
            // the clock.
            Thread.yield();
        }
        // The next task's time and SystemClock.uptimeMillis share the looper's clock, so their
        // difference is the delay init chose.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void withoutIabTheCachedConsentIsCleared() {
        KitTestSupport.storeIabConsent(RuntimeEnvironment.getApplication(), "BOCached");
        // With USE_IAB set to false, init drops the cached string: the manager then reports an
        // empty string and no consent.
        prefs.edit().putBoolean("SKit_Consent_USE_IAB", false).commit();

        ConsentManager manager = ConsentManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        assertEquals("", manager.getConsentString());
        assertFalse(manager.hasConsent());
    }
}
