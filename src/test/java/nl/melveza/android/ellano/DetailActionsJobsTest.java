package nl.melveza.android.ellano;

import static nl.melveza.android.ellano.ScreenTestSupport.idleUntil;
import static nl.melveza.android.ellano.ScreenTestSupport.startContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import app.alert.AlertData;
import app.support.AlertScheduler;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.view.AnimatedFragmentTabHost;
import nl.mirofen.android.lib.view.CheckableButton;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.db.WatchListTest;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.VMClientConfigureRequest;
import nl.melveza.android.ellano.vertigo.CollectableUtil;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.detail.VMDetailFragment;
import nl.melveza.android.ellano.vertigo.glances.views.GenericButtonGroup;
import nl.melveza.android.gui.GlanceDialogs;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.gui.seekbar.AlertSeekBar;
import nl.melveza.android.gui.VMGalleryItem;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.receivers.VMAlarmReceiver;
import nl.melveza.android.views.VMAlertWatchLive;
import nl.melveza.android.views.VMInlineDetailVideoPlayer;
import nl.melveza.android.views.detail.panels.VMBroadcastView;
import nl.zallevel.player.view.KijkPlayerView;
import stubs.content.ContentServer;
import stubs.player.PlayerServer;

/** The detail page's actions, each from a detail opened on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class DetailActionsJobsTest {

    private static ContentServer content;
    private static VertigoActivityTabhost main;

    @BeforeClass
    public static void startServer() throws IOException {
        content = startContent();
        System.setProperty("ellano.versioncheck.url", "http://127.0.0.1:9");
    }

    /** The clock stops with each test; a logged-in user gives way to an anonymous one, as other tests expect. */
    @After
    public void stopTheClock() {
        ChangeEventsManager.getInstance().setClockRunning(false);
        if (VertigoUI.isLoggedIn()) ProfileManager.getInstance().setUser(new VMUser(RuntimeEnvironment.getApplication()));
    }

    @AfterClass
    public static void stopServer() {
        content.stop();
    }

    private static Intent nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The main screen, its start-up chain run until the splash gave way to the tabs. */
    private static void start() throws InterruptedException {
        main = ScreenTestSupport.start();
    }

    /** The main screen after start-up, then the detail page of the collectable, once the panel shows. */
    private static DetailActivity openDetail(String id, int panel) throws InterruptedException {
        start();
        VertigoUI.openDetail(ChangeEventsManager.DetailType.COLLECTABLE, id, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, nextStarted(main)).setup().get();
        idleUntil(() -> detail.findViewById(panel) != null && detail.findViewById(panel).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** A vote reaches the server and the poll then shows the results; a giveaway entry closes the giveaway. */
    @Test
    public void voteAndGiveawayEntryReachTheServer() throws InterruptedException {
        DetailActivity poll = openDetail("nl.v-m.editorial.article:2003", R.id.poll_strip);
        poll.findViewById(R.id.poll_button_left).performClick();
        idleUntil(() -> poll.findViewById(R.id.poll_result_left) != null
                && "100%".equals(((TextView) poll.findViewById(R.id.poll_result_left)).getText().toString()));
        assertEquals("0%", ((TextView) poll.findViewById(R.id.poll_result_right)).getText().toString());

        DetailActivity giveaway = openDetail("nl.v-m.editorial.article:2004", R.id.giveaway_strip);
        View enter = giveaway.findViewById(R.id.vm_giveaway_strip_action_bt);
        assertTrue(enter.isEnabled());
        enter.performClick();
        idleUntil(() -> !enter.isEnabled());
    }

    /** A second tap, on the other option, before the vote's answer casts no second vote. */
    @Test
    public void aSecondTapBeforeTheAnswerCastsNoSecondVote() throws InterruptedException {
        ((Map<?, ?>) ReflectionHelpers.getField(content, "editorialActions")).clear();
        DetailActivity poll = openDetail("nl.v-m.editorial.article:2003", R.id.poll_strip);
        for (int id : new int[] {R.id.poll_button_left, R.id.poll_button_right}) {
            long now = SystemClock.uptimeMillis();
            poll.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            poll.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView left = poll.findViewById(R.id.poll_result_left);
        idleUntil(() -> left.getText().toString().endsWith("%"));
        assertEquals("100%", left.getText().toString());
        assertEquals("0%", ((TextView) poll.findViewById(R.id.poll_result_right)).getText().toString());
    }

    /** A picture of the detail's gallery strip opens the gallery on the collectable's pictures. */
    @Test
    public void galleryStripOpensTheGallery() throws InterruptedException {
        DetailActivity detail = openDetail("nl.v-m.editorial.article:2003", R.id.gallery_strip);
        ViewGroup strip = detail.findViewById(R.id.gallery_strip);
        VMGalleryItem[] item = new VMGalleryItem[1];
        idleUntil(() -> (item[0] = find(strip, VMGalleryItem.class)) != null);
        item[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = nextStarted(detail);
        assertEquals(GalleryViewActivity.class.getName(), next.getComponent().getClassName());
        GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class, next).setup().get();
        ViewPager pager = gallery.findViewById(2131362197);
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(gallery.isFinishing());
    }

    /** A gallery link opens the collectable's detail, which then opens its gallery; its bars lie on screen, the first caption shows at once, a video's page plays, close closes. */
    @Test
    public void galleryLinkOpensTheGallery() throws InterruptedException {
        GalleryViewActivity gallery = followGalleryLink("nl.v-m.editorial.article:2003");
        ViewPager pager = gallery.findViewById(2131362197);
        assertEquals(2, pager.getAdapter().getCount());
        // The top bar (title, close) and the bottom bar (caption, counter) lie over the pager, on screen.
        ViewGroup topBar = gallery.findViewById(2131362973);
        View bottomBar = gallery.findViewById(2131362972);
        assertEquals(top(pager), top(topBar));
        assertEquals(top(pager) + pager.getHeight(), top(bottomBar) + bottomBar.getHeight());
        assertEquals("Welke serie kijkt u vanavond?", ((TextView) gallery.findViewById(R.id.title)).getText().toString());
        assertEquals("1 / 2", ((TextView) gallery.findViewById(2131362851)).getText().toString());
        assertEquals("De boerderij aan de dijk", ((TextView) gallery.findViewById(2131361988)).getText().toString());

        // The second picture is a video: a tap on its page plays it.
        pager.findViewWithTag(1).performClick();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("storm-1", ((VMMediaElement) play.getParcelableExtra("media")).videoUri);
        topBar.getChildAt(1).performClick();
        assertTrue(gallery.isFinishing());
    }

    /** A gallery link to an article without pictures says so and closes the gallery. */
    @Test
    public void galleryLinkWithoutPicturesSaysSo() throws InterruptedException {
        GalleryViewActivity gallery = followGalleryLink("nl.v-m.editorial.article:2001");
        assertEquals("De foto's konden niet worden geladen.", ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());
    }

    /** The gallery that a gallery link to the collectable opens, through the collectable's detail. */
    private static GalleryViewActivity followGalleryLink(String id) throws InterruptedException {
        start();
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://gallery/collectable/" + id)));
        shadowOf(Looper.getMainLooper()).idle();
        DetailActivity galleryDetail = Robolectric.buildActivity(DetailActivity.class, nextStarted(main)).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            Intent started = shadowOf(galleryDetail).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(GalleryViewActivity.class.getName())) next[0] = started;
            return next[0] != null;
        });
        return Robolectric.buildActivity(GalleryViewActivity.class, next[0]).setup().get();
    }

    /** Logs a premium user with an id of its own in. */
    static void logIn() throws Exception {
        logIn(ScreenTestSupport.newUserId());
    }

    /** Logs the premium user with this id in as the sign-in glance does on success. */
    static void logIn(String id) throws Exception {
        JSONObject info = new JSONObject("{\"user\": {\"id\": \"" + id + "\", \"access_level\": 30}}");
        VMUser user = new VMUser(info, RuntimeEnvironment.getApplication());
        ProfileManager.getInstance().setUser(user);
        ChangeEventsManager.getInstance().notifyEvent(ChangeEventsManager.EventType.USER_LOGGEDIN, info);
    }

    /** Where to watch adds the program to the watchlist with a reminder through the watchlist dialog, then removes it after confirming. */
    @Test
    public void whereToWatchAddsToAndRemovesFromTheWatchlist() throws Exception {
        DetailActivity detail = openDetail("nl.v-m.sdb.episode:101", R.id.schedule_panel);
        logIn();
        // What start-up opened (the first-use glance) is not this job's.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        TextView watchlist = detail.findViewById(R.id.watchlistTextView);
        String addLabel = watchlist.getText().toString();
        int listed = VMDbStore.getInstance().getWatchList().size();

        GlanceViewActivity dialog = tapForGlance(watchlist);
        // The dialog loads the broadcast's program before it can add it (its "ok" does nothing until then).
        Object page = dialog.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> ReflectionHelpers.getField(page, "mContentItem") != null);
        // The reminder row lies below the dialog's text.
        assertTrue(top(dialog.findViewById(R.id.alert_wrap)) >= top(dialog.findViewById(R.id.aa_text)) + dialog.findViewById(R.id.aa_text).getHeight());
        // The reminder on (the reminder row's second choice), then the dialog's "ok".
        List<View> choices = new ArrayList<>();
        collect(dialog.findViewById(R.id.alert_wrap), CheckableButton.class, choices);
        choices.get(1).performClick();
        // The chosen one shows in another colour than the other.
        assertNotEquals(((GradientDrawable) choices.get(0).getBackground().getCurrent()).getColor().getDefaultColor(),
                ((GradientDrawable) choices.get(1).getBackground().getCurrent()).getColor().getDefaultColor());
        VMBroadcastElement broadcast = ReflectionHelpers.getField(page, "mBroadcastElement");
        // Before the start the slider offers five-minute steps up to the time left.
        int offered = 5 * find(dialog.findViewById(R.id.alert_wrap), AlertSeekBar.class).getAbsoluteMaxValue();
        find(dialog.getWindow().getDecorView(), GenericButtonGroup.class).findViewWithTag(0).performClick();
        assertTrue(VMDbStore.getInstance().getWatchList().size() > listed);
        // The reminder, the default 10 minutes before or less if less is left, only for a broadcast that has not begun by then.
        assertEquals(broadcast.isAiringWithin(10) ? Math.min(10, offered) : -1, VMDbStore.getInstance().findWatchListItem(broadcast.key.identifier).alertTime);

        // Listed now: the same button asks to confirm the removal.
        idleUntil(() -> !addLabel.equals(watchlist.getText().toString()));
        GlanceViewActivity confirm = tapForGlance(watchlist);
        find(confirm.getWindow().getDecorView(), GenericButtonGroup.class).findViewWithTag(0).performClick();
        assertEquals(listed, VMDbStore.getInstance().getWatchList().size());
    }

    /** For a broadcast on the watchlist with a reminder, the watchlist dialog's cancel reads Uitzetten and takes it off. */
    @Test
    public void watchlistDialogSwitchesTheReminderOff() throws Exception {
        start();
        logIn();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        VMContentItem item = WatchListTest.fetch("nl.v-m.sdb.episode:101");
        long now = System.currentTimeMillis() / 1000L;
        VMBroadcastElement broadcast = Arrays.stream(item.broadcasts).filter(b -> !b.hasEnded(now)).findFirst().get();
        ProfileManager.getInstance().setAlertState(broadcast, true, 10);
        View tap = new View(main);
        tap.setOnClickListener(v -> GlanceDialogs.showWatchListDialogForElement(main, broadcast, null));
        GlanceViewActivity dialog = tapForGlance(tap);
        Button off = (Button) find(dialog.getWindow().getDecorView(), GenericButtonGroup.class).findViewWithTag(1);
        assertEquals("Uitzetten", off.getText().toString());
        off.performClick();
        assertNull(VMDbStore.getInstance().findWatchListItem(broadcast.key.identifier));
        idleUntil(dialog::isFinishing);
        Reference.reachabilityFence(item);
    }

    /** A series, which the watchlist does not hold, is not said to be added by the watchlist dialog's ok. */
    @Test
    public void watchlistDialogClaimsNoAddForASeries() throws Exception {
        start();
        logIn();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        VMSeriesItem series = VMSeriesItem.fromJson(new JSONObject("{\"id\":\"nl.v-m.sdb.series:12\",\"title\":\"Baantjer\"}"));
        View tap = new View(main);
        tap.setOnClickListener(v -> GlanceDialogs.showCollectableWatchListDialog(main, series.getKeyString(), series, null));
        GlanceViewActivity dialog = tapForGlance(tap);
        int toasts = ShadowToast.shownToastCount();
        find(dialog.getWindow().getDecorView(), GenericButtonGroup.class).findViewWithTag(0).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * On a film's page the Wekker of a broadcast on another day than the page's own asks about that
     * broadcast, and Opslaan lists it alone, with its reminder; with the page's own broadcast listed, another one's
     * Wekker still asks to put that one on the list.
     */
    @Test
    public void wekkerActsOnItsOwnBroadcast() throws Exception {
        DetailActivity detail = openDetail("nl.v-m.fdb.movie:502", R.id.schedule_panel);
        logIn();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        VMContentItem film = ((VMBroadcastElement) ReflectionHelpers.getField(find(detail.findViewById(R.id.schedule_panel), VMBroadcastView.class), "mBroadcastElement")).getItem();
        VMBroadcastElement own = film.getSelectedBroadcast();
        List<View> others = new ArrayList<>();
        collect(detail.findViewById(R.id.schedule_panel), VMBroadcastView.class, others);
        others.removeIf(view -> ((VMBroadcastElement) ReflectionHelpers.getField(view, "mBroadcastElement")).key.equals(own.key));
        int listed = VMDbStore.getInstance().getWatchList().size();

        VMBroadcastElement chosen = ReflectionHelpers.getField(others.get(0), "mBroadcastElement");
        GlanceViewActivity dialog = tapWekker(others.get(0));
        assertEquals(detail.getString(R.string.program_alert_dialog_set_alert_text), ((TextView) dialog.findViewById(R.id.aa_text)).getText().toString());
        // Opslaan: one row, the chosen broadcast with the dialog's 10 minutes; the page's own stays off.
        find(dialog.getWindow().getDecorView(), GenericButtonGroup.class).findViewWithTag(0).performClick();
        assertEquals(listed + 1, VMDbStore.getInstance().getWatchList().size());
        assertNull(VMDbStore.getInstance().findWatchListItem(own.key.identifier));
        assertEquals(10, VMDbStore.getInstance().findWatchListItem(chosen.key.identifier).alertTime);

        // With the page's own broadcast listed, a broadcast not on the list is not said to be on it.
        ProfileManager.getInstance().setAlertState(own, true, -1);
        dialog = tapWekker(others.get(1));
        assertEquals(detail.getString(R.string.program_alert_dialog_set_alert_text), ((TextView) dialog.findViewById(R.id.aa_text)).getText().toString());
    }

    /**
     * With another broadcast of the film listed (its Wekker, Opslaan), the page's watch-list button reads Van
     * kijklijst halen; Doorgaan takes the film off the list, and the button offers adding it again.
     */
    @Test
    public void watchlistButtonTakesTheFilmOffWhileAnotherBroadcastIsListed() throws Exception {
        DetailActivity detail = openDetail("nl.v-m.fdb.movie:502", R.id.schedule_panel);
        logIn();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        View panel = detail.findViewById(R.id.schedule_panel);
        VMBroadcastElement own = ((VMBroadcastElement) ReflectionHelpers.getField(find(panel, VMBroadcastView.class), "mBroadcastElement")).getItem().getSelectedBroadcast();
        List<View> rows = new ArrayList<>();
        collect(panel, VMBroadcastView.class, rows);
        rows.removeIf(view -> ((VMBroadcastElement) ReflectionHelpers.getField(view, "mBroadcastElement")).key.equals(own.key));
        GlanceViewActivity dialog = tapWekker(rows.get(0));
        find(dialog.getWindow().getDecorView(), GenericButtonGroup.class).findViewWithTag(0).performClick();
        assertNull(VMDbStore.getInstance().findWatchListItem(own.key.identifier));

        TextView watchlist = detail.findViewById(R.id.watchlistTextView);
        idleUntil(() -> detail.getString(R.string.remove_from_watch_list).equals(watchlist.getText().toString()));
        GlanceViewActivity confirm = tapForGlance(watchlist);
        find(confirm.getWindow().getDecorView(), GenericButtonGroup.class).findViewWithTag(0).performClick();
        assertNull(VMDbStore.getInstance().getWatchList().getInfoForKey("nl.v-m.fdb.movie:502"));
        idleUntil(() -> detail.getString(R.string.add_to_watch_list_alt).equals(watchlist.getText().toString()));
    }

    /**
     * Watch-list sync: a film taken off the list on its detail page is uploaded, so the server keeps the
     * other film alone, and the same user's next log-in lists only that one on Kijklijst.
     */
    @Test
    public void detailRemovalReachesTheSyncedWatchlist() throws Exception {
        // The account's list on the server, as the app uploads it: each film's data under its id.
        String api = System.getProperty(VMClientConfigureRequest.BASE_URL_PROPERTY) + "/api/";
        String account = ScreenTestSupport.newUserId();
        JSONObject films = new JSONObject();
        for (String film : new String[] {"nl.v-m.fdb.movie:502", "nl.v-m.fdb.movie:503"}) films.put(film, read(api + "collectable_get/" + film));
        HttpURLConnection set = (HttpURLConnection) new URL(api + "user?op=set&categoryKey=watchlist&deviceId=web&version=1&accountKey=" + account).openConnection();
        set.setDoOutput(true);
        set.getOutputStream().write(films.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, set.getResponseCode());
        DetailActivity detail = openDetail("nl.v-m.fdb.movie:502", R.id.schedule_panel);
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // The first log-in after the install takes the install's cleared search history along, whose upload starts
        // the sync anyway; the user's next log-in only downloads the list.
        logIn(account);
        idleUntil(() -> VMDbStore.getInstance().getWatchList().size() == 2);
        ProfileManager.getInstance().logout();
        logIn(account);
        idleUntil(() -> VMDbStore.getInstance().getWatchList().size() == 2);
        TextView watchlist = detail.findViewById(R.id.watchlistTextView);
        idleUntil(() -> detail.getString(R.string.remove_from_watch_list).equals(watchlist.getText().toString()));
        GlanceViewActivity confirm = tapForGlance(watchlist);
        find(confirm.getWindow().getDecorView(), GenericButtonGroup.class).findViewWithTag(0).performClick();
        idleUntil(60000L, () -> "[\"nl.v-m.fdb.movie:503\"]".equals(String.valueOf(watchlistOnServer(account).names())));

        ProfileManager.getInstance().logout();
        logIn(account);
        idleUntil(() -> VMDbStore.getInstance().getWatchList().size() == 1);
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://panel/watchlist")));
        shadowOf(Looper.getMainLooper()).idle();
        View kijklijst = ((AnimatedFragmentTabHost) main.findViewById(android.R.id.tabhost)).getActiveFragment().getView();
        idleUntil(() -> FavoritesJobsTest.shows(kijklijst, "Stadspark"));
        assertFalse(FavoritesJobsTest.shows(kijklijst, "Noorderlicht"));
    }

    /** The account's watch list as the sync stand-in holds it. */
    static JSONObject watchlistOnServer(String account) {
        return read(System.getProperty(VMClientConfigureRequest.BASE_URL_PROPERTY) + "/api/user?op=get&categoryKey=watchlist&accountKey=" + account);
    }

    /** The object the stand-in answers the URL with, or an empty one while it cannot be read. */
    private static JSONObject read(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    /** Taps the Wekker of the broadcast's row and returns the program-alert dialog, once it has loaded the programme. */
    private static GlanceViewActivity tapWekker(View row) throws InterruptedException {
        GlanceViewActivity dialog = tapForGlance(find(row, VMAlertWatchLive.class).findViewById(android.R.id.button1));
        Object page = dialog.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> ReflectionHelpers.getField(page, "mContentItem") != null);
        return dialog;
    }

    /** A reminder's alert names the broadcast's channel in its message, after the title. */
    @Test
    public void reminderMessageNamesTheChannel() throws Exception {
        start();
        // A broadcast holds its program weakly: the test holds it, or a collection in between leaves the alert none.
        VMContentItem weather = WatchListTest.fetch("nl.v-m.epg.pg:801");
        AlertData alert = AlertScheduler.getInstance(main).scheduleAlert(main, 0, weather.broadcasts[0], 10);
        Reference.reachabilityFence(weather);
        assertEquals("Kijk op ned3 naar \"Weerbericht\"", alert.imageUri);
    }

    /** A tap on a reminder's notification opens the programme's page at the reminded broadcast. */
    @Test
    public void reminderNotificationOpensTheProgrammeAtItsBroadcast() throws Exception {
        start();
        logIn();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        VMContentItem item = WatchListTest.fetch("nl.v-m.sdb.episode:101");
        long now = System.currentTimeMillis() / 1000L;
        // The last broadcast to come, not the one the page would pick by itself.
        VMBroadcastElement broadcast = Arrays.stream(item.broadcasts).filter(b -> !b.hasEnded(now)).reduce((a, b) -> b).get();
        int id = ProfileManager.getInstance().setAlertState(broadcast, true, 10);
        AlertScheduler.getInstance(main).scheduleAlert(main, id, broadcast, 10);
        Reference.reachabilityFence(item);
        // The scheduler keeps the alarm manager it first got, with an earlier test's alarms.
        AlarmManager alarms = ReflectionHelpers.getField(AlertScheduler.getInstance(main), "alarmManager");
        Intent fired = shadowOf(alarms).getScheduledAlarms().stream().map(alarm -> shadowOf(alarm.operation).getSavedIntent())
                .filter(alarm -> alarm.getIntExtra("notificationId", 0) == id).findFirst().get();
        new VMAlarmReceiver().onReceive(main, fired);
        // The next tests find the programme off the list.
        VMDbStore.getInstance().removeAlertsForItem(item, null);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(notifications).getNotification(null, id) != null);

        Intent tap = shadowOf(shadowOf(notifications).getNotification(null, id).contentIntent).getSavedIntent();
        assertEquals(VertigoActivityTabhost.class.getName(), tap.getComponent().getClassName());
        main.onNewIntent(tap);
        shadowOf(Looper.getMainLooper()).idle();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, nextStarted(main)).setup().get();
        String failed = detail.getString(R.string.data_load_failed);
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())
                || ScreenTestSupport.page(detail) instanceof VMDetailFragment && ReflectionHelpers.getField(ScreenTestSupport.page(detail), "mCollectableItem") != null);
        assertNotEquals(failed, ShadowToast.getTextOfLatestToast());
        VMContentItem shown = ReflectionHelpers.getField(ScreenTestSupport.page(detail), "mCollectableItem");
        assertEquals(broadcast.key.identifier, shown.selectedBroadcast.key.identifier);
        ViewGroup title = (ViewGroup) ((VMTitleBar) detail.findViewById(R.id.detail_titlebar)).getStickyTextView().getChildAt(1);
        assertEquals("DE POLDER", ((TextView) title.getChildAt(0)).getText().toString());
    }

    /** The detail's heart makes the program a favourite of the logged-in user, and a second tap undoes it. */
    @Test
    public void heartFavouritesTheProgram() throws Exception {
        DetailActivity detail = openDetail("nl.v-m.sdb.episode:101", R.id.schedule_panel);
        logIn();
        View heart = detail.findViewById(R.id.favorite_btn);
        int favourites = ProfileManager.getInstance().getFavoriteCount();
        heart.performClick();
        assertEquals(favourites + 1, ProfileManager.getInstance().getFavoriteCount());
        heart.performClick();
        assertEquals(favourites, ProfileManager.getInstance().getFavoriteCount());
    }

    /** A platform's logo in where to watch asks to confirm, then opens the film on that platform. */
    @Test
    public void onDemandLogoOpensTheFilmOnItsPlatform() throws Exception {
        // NPO is the user's on-demand platform, as the platform choice saves it.
        start();
        VMUser.PlatformPreference[] platforms = ProfileManager.getInstance().getUser().getPlatformPreferences(true);
        for (VMUser.PlatformPreference platform : platforms) platform.favorite = platform.platformCode.equals("npo");
        ProfileManager.getInstance().getUser().commitPlatformSettings(platforms, null);
        ChangeEventsManager.getInstance().notifyProvidersModified();
        DetailActivity detail = openDetail("nl.v-m.fdb.movie:501", R.id.schedule_panel);
        while (shadowOf(main).getNextStartedActivity() != null) { }
        List<View> logos = new ArrayList<>();
        collect(detail.findViewById(R.id.schedule_panel), ImageView.class, logos);
        logos.removeIf(logo -> !(logo.getTag() instanceof ChangeEventsManager.VideoPlayInfo));

        GlanceViewActivity confirm = tapForGlance(logos.get(0));
        // The dialog's text reads across most of the screen's width, above the dialog's buttons.
        TextView text = confirm.findViewById(R.id.aa_text);
        GenericButtonGroup buttons = find(confirm.getWindow().getDecorView(), GenericButtonGroup.class);
        assertTrue(text.getWidth() > confirm.getWindow().getDecorView().getWidth() / 2 && top(buttons) >= top(text) + text.getHeight());
        buttons.findViewWithTag(0).performClick();
        Intent view = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.npo.example/film/de-lange-weg", view.getDataString());
    }

    /** The detail's share control shares the programme with its title in the subject and its title, channel and time in the message. */
    @Test
    public void shareSendsTheProgrammesTitleChannelAndTime() throws InterruptedException {
        DetailActivity detail = openDetail("nl.v-m.epg.pg:801", R.id.schedule_panel);
        detail.findViewById(R.id.clDetailHeartButton).performClick();
        Intent share = nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Kijktip: Weerbericht", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
                .matches("Kijk Weerbericht op Nederland 3 om 06:00: http://\\S+collectable_id=801&broadcast_id=ned3-\\d{8}0600"));
    }

    /** A programme without a broadcast (none left in the schedule) is shared with its link; sharing it crashed. */
    @Test
    public void shareOfAProgrammeWithoutBroadcastSendsItsLink() throws Exception {
        start();
        VMCollectableDetail programme = (VMCollectableDetail) VMCollectableType.createCollectable(new JSONObject("{\"id\":\"nl.v-m.epg.pg:802\",\"title\":\"Nachtnieuws\"}"), null);
        assertTrue(CollectableUtil.shareCollectable(main, programme, null));
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("collectable_id=802"));
    }

    /** The video of an article plays inline in the player, in the app's theme, from the player API's data. */
    @Test
    public void articleVideoPlaysInline() throws Exception {
        PlayerServer player = new PlayerServer();
        player.load(new File("stubs/data/player"));
        System.setProperty("ellano.player.url", "http://127.0.0.1:" + player.start(0) + "/");
        try {
            DetailActivity detail = openDetail("nl.v-m.editorial.article:2005", R.id.flex_detail_view);
            VMInlineDetailVideoPlayer[] video = new VMInlineDetailVideoPlayer[1];
            idleUntil(() -> (video[0] = find(detail.findViewById(R.id.flex_detail_view), VMInlineDetailVideoPlayer.class)) != null);
            video[0].performClick();
            KijkPlayerView[] view = new KijkPlayerView[1];
            idleUntil(() -> (view[0] = find(detail.findViewById(R.id.flex_detail_view), KijkPlayerView.class)) != null && view[0].isPlaying());
            assertEquals("Pilot", ((TextView) view[0].findViewById(nl.zallevel.player.R.id.videoTitle)).getText().toString());
            assertEquals(0xFF1E88E5, (int) view[0].getTheme().getPrimaryColor());
        } finally {
            player.stop();
            System.clearProperty("ellano.player.url");
        }
    }

    /** Taps the view and returns the glance (dialog) screen it opens, once it shows its buttons. */
    private static GlanceViewActivity tapForGlance(View view) throws InterruptedException {
        view.performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> next[0] != null || (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(GlanceViewActivity.class.getName(), next[0].getComponent().getClassName());
        GlanceViewActivity glance = Robolectric.buildActivity(GlanceViewActivity.class, next[0]).setup().get();
        idleUntil(() -> find(glance.getWindow().getDecorView(), GenericButtonGroup.class) != null);
        return glance;
    }

    private static int top(View view) {
        int[] place = new int[2];
        view.getLocationOnScreen(place);
        return place[1];
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The first view of the type below the view. */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
