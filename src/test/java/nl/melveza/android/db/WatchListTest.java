/*
 * Tests VMDbStore's watchlist and favourites, and the reminder path. In that path an alert is
 * stored, scheduled through AlertScheduler, and fired through VMAlarmReceiver into a notification,
 * which VMWearableActionReceiver then snoozes or dismisses. setUp starts CoreDataTestSupport,
 * which supplies the app and the content server. It makes a new VMUser the profile's user and
 * removes stored broadcast alerts, so each test begins with an empty watchlist. Items come from
 * the server through fetch or are built locally by filmInAnHour, and asynchronous work is awaited
 * with idleUntil.
 */
package nl.melveza.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.support.AlertScheduler;
import app.watchlist.WatchListUpdateThread;
import nl.melveza.android.ellano.ScreenTestSupport;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.mgr.CoreDataTestSupport;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.receivers.VMAlarmReceiver;
import nl.melveza.android.receivers.VMWearableActionReceiver;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;

/**
 * The watchlist stored and refreshed, favourites, and the reminder with its
 * notification, snooze and dismiss.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {
    private CoreDataTestSupport support;
    private VMDbStore store;
    /**
     * The user's uuid, passed to the store as the owner of watchlist rows and favourites.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        support = new CoreDataTestSupport();
        support.startUp();
        VMUser vmUser = new VMUser(support.app);
        ProfileManager.getInstance().setUser(vmUser);
        user = vmUser.getUserData().getUserUuid();
        store = VMDbStore.getInstance();
        store.closeDatabase();
        // Alerts left by an earlier test would otherwise keep getWatchList from being empty at the
        // start.
        store.deleteBroadcastAlerts();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** The collectable as the content server gives it. */
    public static VMContentItem fetch(String id) {
        final List<Object> result = new ArrayList<>();
        // The callback collects whatever the request delivers; idleUntil then runs the app until
        // at least one result has arrived, and the first one is cast to a content item.
        RequestManager.getInstance().getCollectable(result::add, VMCollectableKey.fromString(id), false);
        CoreDataTestSupport.idleUntil(() -> !result.isEmpty());
        return (VMContentItem) result.get(0);
    }

    @Test
    public void watchlistKeepsUpcomingBroadcastsAndRefreshesThemFromTheServer() throws Exception {
        VMContentItem movie = filmInAnHour();
        assertTrue(store.addToWatchList(user, movie, null));
        VMDbStore.VMWatchList list = store.getWatchList();
        assertFalse(list.isEmpty());
        assertNotNull(list.getInfoForKey("nl.v-m.fdb.movie:502"));
        // The rows were stored without the program's data: the update thread fetches it.
        WatchListUpdateThread update = new WatchListUpdateThread(() -> { });
        // loadIds must find the row just stored before run has anything to refresh.
        assertTrue(update.loadIds());
        update.run();
        // The store answers null once no alert ids need an update, which marks the fetched program
        // data as written back.
        CoreDataTestSupport.idleUntil(() -> store.getAlertIdsNeedingUpdate() == null);
        // The server's title has replaced the "Oude titel" the row was stored with.
        assertEquals("Noorderlicht", store.getWatchList().get(0).getContentItem().title);

        store.removeAlertsForItem(movie, null);
        assertTrue(store.getWatchList().isEmpty());
    }

    /** A refresh that fails still ends, so the watchlist screen builds its list from the stored rows. */
    @Test
    public void watchlistRefreshThatFailsStillTellsItsListener() throws Exception {
        assertTrue(store.addToWatchList(user, filmInAnHour(), null));
        // With the server stopped, the refresh's requests fail; the test only passes if the
        // listener is still called, setting done.
        support.server.stop();
        final boolean[] done = {false};
        WatchListUpdateThread update = new WatchListUpdateThread(() -> done[0] = true);
        assertTrue(update.loadIds());
        update.run();
        CoreDataTestSupport.idleUntil(() -> done[0]);
    }

    @Test
    public void favouritesToggle() {
        VMContentItem series = fetch("nl.v-m.sdb.episode:101");
        // The boolean is the current favourite state: false adds the bookmark, true removes it.
        store.toggleFavorite(user, series, false);
        assertTrue(store.hasFavorite(user, "nl.v-m.sdb.episode:101"));
        assertEquals(1, store.getBookmarkCollectables(user).size());
        store.toggleFavorite(user, series, true);
        assertFalse(store.hasFavorite(user, "nl.v-m.sdb.episode:101"));
    }

    @Test
    public void reminderAlarmPostsTheNotificationWhichSnoozesAndDismisses() throws Exception {
        Context app = support.app;
        VMContentItem item = fetch("nl.v-m.sdb.episode:101");
        // The reminder of a later broadcast of the program: the wearable's snooze reschedules that one.
        VMBroadcastElement broadcast = item.broadcasts[1];
        // Ten is the reminder's lead in minutes, and the stored alert's id must be positive to be
        // valid.
        int id = store.storeAlertForBroadcast2(item, broadcast, 10);
        assertTrue(id > 0);
        AlertScheduler.getInstance(app).scheduleAlert(app, id, broadcast, 10);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm fires ten minutes before the broadcast: a start of 1,000,000 seconds gives
        // 1,000,000,000 minus 600,000, or 999,400,000 milliseconds.
        assertEquals(broadcast.getStart() * 1000L - 600000L, alarm.triggerAtTime);

        // Replaying the intent saved in the alarm's PendingIntent into VMAlarmReceiver stands for
        // the alarm going off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new VMAlarmReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted once, when the program's image has loaded, and not before it without one.
        assertNull(shadowOf(notifications).getNotification(null, id));
        ScreenTestSupport.idleUntil(() -> shadowOf(notifications).getNotification(null, id) != null);
        assertNotNull(shadowOf(notifications).getNotification(null, id).getLargeIcon());

        // wearAction 1 snoozes with a new lead of 5 minutes; the ids tie the action to this
        // notification and broadcast.
        Intent snooze = new Intent(app, VMWearableActionReceiver.class)
                .putExtra("notificationId", id).putExtra("broadcastId", broadcast.key.identifier)
                .putExtra("wearAction", 1).putExtra("newAlertTime", 5);
        new VMWearableActionReceiver().onReceive(app, snooze);
        // The snooze rewrites the stored lead to 5 and removes the shown notification.
        assertEquals(5, store.findWatchListItem(broadcast.key.identifier).alertTime);
        assertNull(shadowOf(notifications).getNotification(null, id));

        // Firing again posts the notification anew, so the dismiss below (wearAction 2) has one to
        // remove while the stored lead stays at 5.
        new VMAlarmReceiver().onReceive(app, fired);
        Intent dismiss = new Intent(snooze).putExtra("wearAction", 2);
        new VMWearableActionReceiver().onReceive(app, dismiss);
        assertNull(shadowOf(notifications).getNotification(null, id));
        assertEquals(5, store.findWatchListItem(broadcast.key.identifier).alertTime);
    }

    /** Film 502 as stored before its data is fetched: an old title and a broadcast on NPO 2 an hour from now. */
    private static VMContentItem filmInAnHour() throws Exception {
        // Broadcast times are in epoch seconds: the start is an hour from now, and the end 6300
        // seconds (1 h 45 min) after it.
        long start = System.currentTimeMillis() / 1000L + 3600L;
        return VMContentItem.createFromJson(new JSONObject().put("id", "nl.v-m.fdb.movie:502").put("title", "Oude titel")
                .put("broadcasts", new JSONArray().put(new JSONObject().put("id", "ned2-test").put("channel_id", "ned2")
                        .put("period", new JSONObject().put("start", start).put("end", start + 6300L)))));
    }
}
