package nl.melveza.android.ellano;

import static nl.melveza.android.ellano.ScreenTestSupport.idleUntil;
import static nl.melveza.android.ellano.ScreenTestSupport.page;
import static nl.melveza.android.ellano.ScreenTestSupport.start;
import static nl.melveza.android.ellano.ScreenTestSupport.startContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;


import app.support.AlertScheduler;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.view.AnimatedFragmentTabHost;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.grid.ScheduleGridFragment;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.gui.grid.GridViewRenderer;
import nl.melveza.android.gui.grid.VMSurfaceGrid;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.receivers.VMAlarmReceiver;
import nl.melveza.android.receivers.VMWearableActionReceiver;
import stubs.content.ContentServer;

/**
 * The TV guide grid: its rows load the day's broadcasts from the content stand-in, and a tap
 * on a programme or a channel opens its page. The grid draws on a surface, which Robolectric does not
 * give, so the renderer draws onto a canvas the test holds and the taps go to the grid view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class GridJobsTest {

    private static ContentServer content;

    @BeforeClass
    public static void startServer() throws IOException {
        content = startContent();
    }

    /** The clock stops with each test; a logged-in user gives way to an anonymous one. */
    @After
    public void stopTheClock() {
        ChangeEventsManager.getInstance().setClockRunning(false);
        ProfileManager.getInstance().setUser(new VMUser(RuntimeEnvironment.getApplication()));
    }

    @AfterClass
    public static void stopServer() {
        content.stop();
    }

    /** A canvas that notes where each text was drawn, and the texts drawn in a cell that got its favourite mark. */
    private static class TextCanvas extends Canvas {
        final Map<String, PointF> texts = new HashMap<>();
        final Set<String> marked = new HashSet<>();
        private boolean mark;

        TextCanvas() {
            super(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.put(text, new PointF(x, y));
            if (mark) marked.add(text);
            mark = false;
            super.drawText(text, x, y, paint);
        }

        /** A cell's background; its favourite mark and its title follow. */
        @Override
        public void drawRect(RectF rect, Paint paint) {
            mark = false;
            super.drawRect(rect, paint);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            mark = paint.getColor() == 0xFFFFC107;
            super.drawRect(left, top, right, bottom, paint);
        }
    }

    private static void tap(View view, PointF at) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen a tap started. */
    private static Intent nextStarted(VertigoActivityTabhost activity) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * The guide tab's rows show the evening's broadcasts, those of a favourite film, stand-alone episode or
     * series marked; a tap on one opens its detail, on its channel the channel's page.
     */
    @Test
    public void gridShowsTheRowsAndTapsOpenTheirPages() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        // Favourites as the detail page's heart stores them: under the program's key, an episode's under its series'.
        for (String favourite : new String[] {"nl.v-m.fdb.movie:502", "nl.v-m.sdb.episode:401", "nl.v-m.sdb.series:200"}) {
            ProfileManager.getInstance().updateFavoriteForUser(favourite, null);
        }
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://panel/guide/grid")));
        shadowOf(Looper.getMainLooper()).idle();
        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertTrue(tabHost.getActiveFragment() instanceof ScheduleGridFragment);

        // The surface gets its size as a device would give it; the grid then moves to 20:45 today (before 06:00, the day before).
        VMSurfaceGrid grid = tabHost.getActiveFragment().getView().findViewById(R.id.scheduleGrid);
        grid.surfaceChanged(grid.getHolder(), PixelFormat.RGBA_8888, 800, 1200);
        GridViewRenderer renderer = grid.getRenderer();
        Calendar evening = Calendar.getInstance();
        evening.setTime(Util.getDateForOffset(0));
        evening.set(Calendar.HOUR_OF_DAY, 20);
        evening.set(Calendar.MINUTE, 45);
        renderer.centerOnTime(evening.getTimeInMillis() / 1000L);

        // A row whose request failed is asked again when the grid moves after a while.
        TextCanvas canvas = new TextCanvas();
        idleUntil(75000L, () -> {
            renderer.centerOnTime(evening.getTimeInMillis() / 1000L);
            canvas.texts.clear();
            canvas.marked.clear();
            renderer.draw(canvas);
            return canvas.texts.containsKey("Noorderlicht") && canvas.texts.containsKey("Het Journaal");
        });
        // The cells of Noorderlicht (a film), Natuur Dichtbij (an episode of no series) and Het Journaal (a series) have the mark, no others.
        assertEquals(new HashSet<>(Arrays.asList("Noorderlicht", "Natuur Dichtbij", "Het Journaal")), canvas.marked);
        assertTrue(canvas.texts.containsKey(activity.getString(R.string.text_vandaag).toUpperCase(Locale.ROOT)));
        PointF film = canvas.texts.get("Noorderlicht");
        // The time bar above the rows names the hours, each over its place in the rows: 20 over 20:00, where Het Journaal (Nederland 1) starts.
        PointF eight = canvas.texts.get("20");
        assertTrue(eight.y > 0 && eight.y < canvas.texts.get("Het Journaal").y);
        assertEquals(canvas.texts.get("Het Journaal").x, eight.x, Util.dpToPx(activity, 6f));

        // The tap opens the detail of the programme under it, loaded through its broadcast's key.
        tap(grid, film);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, nextStarted(activity)).setup().get();
        idleUntil(() -> page(detail) != null && "nl.v-m.fdb.movie:502".equals(ReflectionHelpers.getField(page(detail), "mProgramID")));

        // A tap on the row's channel asks the detail screen for that channel's page.
        tap(grid, new PointF(2f, film.y));
        assertEquals(DetailActivity.class, shadowOf(nextStarted(activity)).getIntentClass());
        assertEquals(ChangeEventsManager.DetailType.CHANNEL, ChangeEventsManager.getInstance().getDetailType());
        assertEquals("ned2", ChangeEventsManager.getInstance().getDetailObject());

        // Back on the guide from another tab, its panel bar holds one now button (each visit laid another on the same spot).
        for (String panel : new String[] {"timelist/movie", "guide/grid"}) {
            activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://panel/" + panel)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<View> now = new ArrayList<>();
        tabHost.getActiveFragment().getView().findViewsWithText(now, activity.getString(R.string.nowTonightPanel_nowButton), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, now.size());
    }

    /** Opens the guide tab and long-presses the title's cell at the hour of the guide's day (0 today); returns the menu it opens. */
    private static PopupWindow longPress(VertigoActivityTabhost activity, int day, int hour, String title) throws InterruptedException {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://panel/guide/grid")));
        shadowOf(Looper.getMainLooper()).idle();
        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        VMSurfaceGrid grid = tabHost.getActiveFragment().getView().findViewById(R.id.scheduleGrid);
        grid.surfaceChanged(grid.getHolder(), PixelFormat.RGBA_8888, 800, 1200);
        Calendar at = Calendar.getInstance();
        at.setTime(Util.getDateForOffset(day));
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 30);
        TextCanvas canvas = new TextCanvas();
        idleUntil(75000L, () -> {
            grid.getRenderer().centerOnTime(at.getTimeInMillis() / 1000L);
            canvas.texts.clear();
            grid.getRenderer().draw(canvas);
            return canvas.texts.containsKey(title);
        });
        PointF cell = canvas.texts.get(title);
        long time = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cell.x, cell.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, cell.x, cell.y, 0));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        return menu;
    }

    /** Taps the menu's option; returns the dialog it opens. */
    private static GlanceViewActivity choose(VertigoActivityTabhost activity, PopupWindow menu, int option) throws InterruptedException {
        ProviderJobsTest.tapText(menu.getContentView(), activity.getString(option));
        Intent[] next = new Intent[1];
        idleUntil(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(GlanceViewActivity.class, next[0]).setup().get();
    }

    /**
     * The watchlist from the grid: its cells are broadcasts, so with one broadcast of a film listed the menu of another offers to
     * add that one; the listed one's reads "Van je kijklijst halen", whose Doorgaan takes it off, and then offers adding.
     */
    @Test
    public void longPressRemovesTheListedBroadcast() throws Exception {
        VertigoActivityTabhost activity = start();
        DetailActionsJobsTest.logIn();
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        // Tomorrow the film airs at 14:00 on Film Een and at 20:15 on Nederland 2; the evening's goes on the list.
        GlanceViewActivity add = choose(activity, longPress(activity, 1, 20, "Noorderlicht"), R.string.CONTEXT_ADD_WATCHLIST);
        idleUntil(() -> ReflectionHelpers.getField(add.getSupportFragmentManager().getFragments().get(0), "mContentItem") != null);
        add.getWindow().getDecorView().findViewWithTag(0).performClick();
        assertEquals(1, ProfileManager.getInstance().getWatchList().size());
        choose(activity, longPress(activity, 1, 14, "Noorderlicht"), R.string.CONTEXT_ADD_WATCHLIST);

        GlanceViewActivity confirm = choose(activity, longPress(activity, 1, 20, "Noorderlicht"), R.string.CONTEXT_REMOVE_WATCHLIST);
        idleUntil(() -> confirm.getWindow().getDecorView().findViewWithTag(0) != null);
        confirm.getWindow().getDecorView().findViewWithTag(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ProfileManager.getInstance().getWatchList().size());
        choose(activity, longPress(activity, 1, 20, "Noorderlicht"), R.string.CONTEXT_ADD_WATCHLIST);
    }

    /**
     * A logged-in user's long press on a programme opens its menu, whose watchlist option opens the
     * dialog that adds it with the programme's data; its reminder and the sync have it, and the
     * watchlist tab then lists it.
     */
    @Test
    public void longPressAddsTheProgrammeToTheWatchlist() throws Exception {
        VertigoActivityTabhost activity = start();
        DetailActionsJobsTest.logIn();
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        // The film shows first as a tile on Tips, whose short data (no broadcasts) the app keeps.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://panel/editorial/vandaag")));
        shadowOf(Looper.getMainLooper()).idle();
        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        View tips = tabHost.getActiveFragment().getView();
        idleUntil(() -> FavoritesJobsTest.shows(tips, "Noorderlicht"));
        PopupWindow menu = longPress(activity, 1, 20, "Noorderlicht");
        ArrayList<View> add = new ArrayList<>();
        menu.getContentView().findViewsWithText(add, activity.getString(R.string.CONTEXT_ADD_WATCHLIST), View.FIND_VIEWS_WITH_TEXT);
        // The option shows whole (the menu's rows had 8 dp of room).
        TextView option = (TextView) add.get(0);
        assertTrue(option.getWidth() >= option.getPaint().measureText(option.getText().toString()) && option.getHeight() > 0);

        // The dialog loads the broadcast's programme, then its "ok" adds it.
        GlanceViewActivity dialog = choose(activity, menu, R.string.CONTEXT_ADD_WATCHLIST);
        Object page = dialog.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> ReflectionHelpers.getField(page, "mContentItem") != null);
        // What the loaded dialog shows of its reminder: "Uit" chosen, or the minutes it sets.
        View decor = dialog.getWindow().getDecorView();
        ArrayList<View> shown = new ArrayList<>();
        decor.findViewsWithText(shown, activity.getString(R.string.DIALOG_WATCHLIST_AN), View.FIND_VIEWS_WITH_TEXT);
        boolean off = !shown.isEmpty() && shown.get(0).isShown() && ((Checkable) shown.get(0)).isChecked();
        String texts = ScreensTest.texts(decor);
        VMBroadcastElement pressed = ReflectionHelpers.getField(page, "mBroadcastElement");
        decor.findViewWithTag(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds the pressed broadcast alone, with the reminder the dialog showed.
        VMDbStore.VMWatchList stored = ProfileManager.getInstance().getWatchList();
        assertEquals(1, stored.size());
        assertEquals(pressed.key.identifier, stored.get(0).bcid);
        int alert = stored.get(0).alertTime;
        assertTrue(off ? alert == -1 : texts.contains(activity.getResources().getQuantityString(R.plurals.minuten, alert, alert) + "|"));

        // Before Kijklijst opens: the reminder's notification names the film and its channel, and its "Later"
        // moves the reminder five minutes on (the row held {} until then: the id as title, and Later threw).
        int id = stored.get(0).notificationId;
        AlarmManager alarms = ReflectionHelpers.getField(AlertScheduler.getInstance(activity), "alarmManager");
        new VMAlarmReceiver().onReceive(activity, shadowOf(alarms).getScheduledAlarms().stream().map(a -> shadowOf(a.operation).getSavedIntent())
                .filter(a -> a.getIntExtra("notificationId", 0) == id).findFirst().get());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(notifications).getNotification(null, id) != null);
        Notification reminder = shadowOf(notifications).getNotification(null, id);
        assertEquals("Noorderlicht", shadowOf(reminder).getContentTitle().toString());
        assertTrue(shadowOf(reminder).getContentText().toString().endsWith(" - " + pressed.channelId));
        assertEquals(activity.getString(R.string.reminder_snooze), reminder.actions[0].title.toString());
        new VMWearableActionReceiver().onReceive(activity, shadowOf(reminder.actions[0].actionIntent).getSavedIntent());
        assertEquals(alert - 5, VMDbStore.getInstance().findWatchListItem(pressed.key.identifier).alertTime);

        // The sync uploads the programme (it sent {}); after a log-out and the same user's log-in it is back at the pressed broadcast.
        String account = ProfileManager.getInstance().getUser().getUserData().getUserUuid();
        idleUntil(60000L, () -> DetailActionsJobsTest.watchlistOnServer(account).toString().contains("\"broadcasts\""));
        ProfileManager.getInstance().logout();
        assertEquals(0, VMDbStore.getInstance().getWatchList().size());
        DetailActionsJobsTest.logIn(account);
        idleUntil(() -> VMDbStore.getInstance().getWatchList().size() == 1);
        assertEquals(pressed.key.identifier, VMDbStore.getInstance().getWatchList().get(0).bcid);

        // The watchlist opens on OP TV, which lists the film (a row stamped fresh with the tile's data was never updated and listed nothing).
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://panel/watchlist")));
        shadowOf(Looper.getMainLooper()).idle();
        View watchlist = tabHost.getActiveFragment().getView();
        idleUntil(() -> FavoritesJobsTest.shows(watchlist, "Noorderlicht"));
    }

    /**
     * After Instellingen, Uitloggen the watchlist's OP TV lists none of the user's programmes, and for the next
     * user, who has no list, the grid's menu offers to put the film on the list (both kept the last user's list).
     */
    @Test
    public void logoutEmptiesTheWatchlist() throws Exception {
        VertigoActivityTabhost activity = start();
        DetailActionsJobsTest.logIn();
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        GlanceViewActivity dialog = choose(activity, longPress(activity, 1, 20, "Noorderlicht"), R.string.CONTEXT_ADD_WATCHLIST);
        Object page = dialog.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> ReflectionHelpers.getField(page, "mContentItem") != null);
        dialog.getWindow().getDecorView().findViewWithTag(0).performClick();
        // The watchlist tab, as its tab bar opens it (its filter's tabs, tapped, rebuild the list).
        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://panel/watchlist")));
        shadowOf(Looper.getMainLooper()).idle();
        View watchlist = tabHost.getActiveFragment().getView();
        idleUntil(() -> FavoritesJobsTest.shows(watchlist, "Noorderlicht"));
        ProviderJobsTest.openSettings(activity).getView().findViewById(R.id.logoutButton).performClick();
        idleUntil(() -> !VertigoUI.isLoggedIn());
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://panel/watchlist")));
        idleUntil(() -> FavoritesJobsTest.shows(watchlist, "Geen resultaten gevonden"));
        assertFalse(FavoritesJobsTest.shows(watchlist, "Noorderlicht"));

        DetailActionsJobsTest.logIn();
        String menu = ScreensTest.texts(longPress(activity, 1, 20, "Noorderlicht").getContentView());
        assertTrue(menu, menu.contains(activity.getString(R.string.CONTEXT_ADD_WATCHLIST)));
    }

    /**
     * A removal made once an add's upload is done goes up at the clock's next sync pass, and the stand-in keeps
     * the other programme alone (that pass's headers stopped the upload thread between its rounds, and the pass waited on it).
     */
    @Test
    public void longPressRemovalAfterAnUploadedAddIsUploaded() throws Exception {
        VertigoActivityTabhost activity = start();
        DetailActionsJobsTest.logIn();
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        String account = ProfileManager.getInstance().getUser().getUserData().getUserUuid();
        for (String title : new String[]{"Noorderlicht", "De Lange Weg"}) {
            GlanceViewActivity add = choose(activity, longPress(activity, 1, 20, title), R.string.CONTEXT_ADD_WATCHLIST);
            idleUntil(() -> ReflectionHelpers.getField(add.getSupportFragmentManager().getFragments().get(0), "mContentItem") != null);
            add.getWindow().getDecorView().findViewWithTag(0).performClick();
        }
        idleUntil(60000L, () -> {
            String held = DetailActionsJobsTest.watchlistOnServer(account).toString();
            return held.contains("Noorderlicht") && held.contains("De Lange Weg");
        });
        // From here the test ticks the clock (a sync pass, as every 18 s); the upload thread's 20 s rest ends its round.
        ChangeEventsManager.getInstance().setClockRunning(false);
        ChangeEventsManager.getInstance().notifyClockTick(false);
        long rest = System.currentTimeMillis() + 21000L;
        idleUntil(() -> System.currentTimeMillis() > rest);

        GlanceViewActivity confirm = choose(activity, longPress(activity, 1, 20, "Noorderlicht"), R.string.CONTEXT_REMOVE_WATCHLIST);
        idleUntil(() -> confirm.getWindow().getDecorView().findViewWithTag(0) != null);
        confirm.getWindow().getDecorView().findViewWithTag(0).performClick();
        ChangeEventsManager.getInstance().notifyClockTick(false);
        idleUntil(60000L, () -> !DetailActionsJobsTest.watchlistOnServer(account).toString().contains("Noorderlicht"));
        assertTrue(DetailActionsJobsTest.watchlistOnServer(account).toString().contains("De Lange Weg"));
    }
}
