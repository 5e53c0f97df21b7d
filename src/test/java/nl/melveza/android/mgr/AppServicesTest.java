/*
 * Exercises log-out, the now-and-next home widget, the screen and connectivity receivers and the
 * placements clock against a CoreDataTestSupport that is started before each test and stopped
 * after it. A recorder added to ChangeEventsManager collects every event type in a copy-on-write
 * list. Each test waits with CoreDataTestSupport.idleUntil until the type it expects appears.
 * Teardown removes the recorder and stops the clock before stopping the support, so one test's
 * listener or clock does not feed the next.
 */
package nl.melveza.android.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.AppConnectionChangeReceiver;
import nl.melveza.android.receivers.VMScreenReceiver;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.service.VMHomeWidgetProvider;
import nl.mirofen.ellano.service.VMWidgetUpdateService;

/**
 * Log-out, the now-and-next widget, and the system receivers with the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    /**
     * Created fresh in setUp; its app and prefs are the context and preferences the managers work
     * with.
     */
    private CoreDataTestSupport support;
    private final List<ChangeEventsManager.EventType> events = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the event type and ignores the data.
     */
    private final ChangeEventsManager.ChangeListener recorder = (data, type) -> events.add(type);

    @Before
    public void setUp() throws Exception {
        support = new CoreDataTestSupport();
        support.startUp();
        ChangeEventsManager.getInstance().addChangeListener(recorder);
    }

    @After
    public void tearDown() {
        ChangeEventsManager.getInstance().removeChangeListener(recorder);
        // Only the last test starts the clock; stopping it here keeps its ticks from outliving
        // that test.
        ChangeEventsManager.getInstance().setClockRunning(false);
        support.stop();
    }

    @Test
    public void logOutClearsTheUsersDataAndStartsAnAnonymousUser() {
        ProfileManager profiles = ProfileManager.getInstance();
        profiles.initialise(support.app);
        VMUser user = new VMUser(support.app);
        profiles.setUser(user);
        String account = user.getUserData().getUserUuid();
        // A stored user entry and one favourite genre give log-out something to clear.
        support.prefs.edit().putString("vmUser", "{}").commit();
        VMDbStore.getInstance().updateFavoriteGenre(account, "nl.v-m.fdb.movie:501", null);

        // After log-out the stored entry is gone, the manager holds a new user, the old one is
        // stale and the account has no favourites; the logged-out event comes later, hence the
        // wait.
        profiles.logoutUser();
        assertFalse(support.prefs.contains("vmUser"));
        assertNotSame(user, profiles.getUser());
        assertTrue(user.isStale());
        assertEquals(0, VMDbStore.getInstance().favoriteCount(account));
        CoreDataTestSupport.idleUntil(() -> events.contains(ChangeEventsManager.EventType.USER_LOGGEDOUT));
    }

    @Test
    public void aWatchlistChangeOfADetailWithoutBroadcastsIsStillSent() {
        VMCollectableDetail detail = new VMCollectableDetail();
        // An empty broadcasts array is the edge case here: the change must still produce the
        // watchlist event.
        detail.broadcasts = new VMBroadcastElement[0];
        ChangeEventsManager.getInstance().notifyWatchlistDetailModified(detail);
        CoreDataTestSupport.idleUntil(() -> events.contains(ChangeEventsManager.EventType.LOCAL_WATCHLIST_MODIFIED_BY_USER));
    }

    @Test
    public void widgetShowsWhatIsOnNowAndNextAndSchedulesItsUpdate() {
        support.app.setForeground(true);
        // Placing the widget calls the provider's onUpdate, which starts the update service.
        shadowOf(AppWidgetManager.getInstance(support.app)).createWidget(VMHomeWidgetProvider.class, R.layout.widget_main);
        Intent start = shadowOf(support.app).getNextStartedService();
        assertEquals(VMWidgetUpdateService.class.getName(), start.getComponent().getClassName());
        // Replays the started intent on a service built by Robolectric, with flags 0 and start id
        // 1.
        Robolectric.buildService(VMWidgetUpdateService.class, start).create().startCommand(0, 1);
        // The service hands its data to ContentManager later, so the test waits until it is there.
        CoreDataTestSupport.idleUntil(() -> ContentManager.getInstance().getWidgetUpdateService() != null);
        VMWidgetUpdateService.NowAndNextData data = ContentManager.getInstance().getWidgetUpdateService();
        assertTrue(data.hasPrograms());
        assertNotNull(data.getEntry("ned1"));
        // An alarm for the next refresh must also have been scheduled.
        assertNotNull(shadowOf(support.app.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void widgetRefreshesAtTheEarliestNextProgramWhenAChannelHasNone() throws Exception {
        // Times are in epoch seconds, the same unit as the period start and end values.
        long now = System.currentTimeMillis() / 1000;
        String next = "{\"channel_id\": \"%s\", \"next\": {\"title\": \"N\", \"period\": {\"start\": %d, \"end\": %d}}}";
        // Channel b, between a and c, has no next program.
        VMWidgetUpdateService.NowAndNextData data = new VMWidgetUpdateService.NowAndNextData();
        // a's next programme starts in 600 s and c's in 1800 s, while b has only a current
        // programme ending in 60 s. The expected refresh, now + 605, is the earliest next start
        // plus five seconds. So b's missing next programme does not end the search, and b's
        // current end is not used.
        data.onObject(new JSONObject("{\"nowandnext\": [" + String.format(next, "a", now + 600, now + 1200)
                + ", {\"channel_id\": \"b\", \"now\": {\"title\": \"O\", \"period\": {\"start\": " + (now - 60) + ", \"end\": " + (now + 60) + "}}}, "
                + String.format(next, "c", now + 1800, now + 2400) + "]}"));
        assertEquals(now + 605, data.calculateNextUpdate());
    }

    @Test
    public void receiversFollowScreenAndNetworkAndTheClockTicksPlacements() {
        // A saved widget id gives the screen-on path a widget to update, so it starts the update
        // service.
        VMWidgetUpdateService.WidgetIdStore.saveWidgetIds(support.app, new int[]{7});
        // Screen off clears the foreground flag and screen on sets it again.
        new VMScreenReceiver().onReceive(support.app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(support.app.isForeground());
        new VMScreenReceiver().onReceive(support.app, new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(support.app.isForeground());
        assertEquals(VMWidgetUpdateService.class.getName(),
                shadowOf(support.app).getNextStartedService().getComponent().getClassName());

        new AppConnectionChangeReceiver().onReceive(support.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CoreDataTestSupport.idleUntil(() -> events.contains(ChangeEventsManager.EventType.NETWORK_CHANGED));

        // With placements active, starting the clock must lead to a placements-refreshed event.
        ContentManager.getInstance().setPlacementsActive(true);
        ChangeEventsManager.getInstance().setClockRunning(true);
        CoreDataTestSupport.idleUntil(() -> events.contains(ChangeEventsManager.EventType.ACTION_PLACEMENTS_REFRESHED));
    }
}
