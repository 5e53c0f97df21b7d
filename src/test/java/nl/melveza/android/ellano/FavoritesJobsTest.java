package nl.melveza.android.ellano;

import static nl.melveza.android.ellano.ScreenTestSupport.idleUntil;
import static nl.melveza.android.ellano.ScreenTestSupport.launch;
import static nl.melveza.android.ellano.ScreenTestSupport.page;
import static nl.melveza.android.ellano.ScreenTestSupport.start;
import static nl.melveza.android.ellano.ScreenTestSupport.startContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.drasalor.kit.gigya.model.StartScreen;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mobeta.android.dslv.DragSortListView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import nl.melveza.android.adapter.DynamicListViewAdapter;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.db.WatchListTest;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.VMClientConfigureRequest;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.channel.VMProgramsPerChannel;
import nl.melveza.android.ellano.vertigo.favorites.FavoritesFragment;
import nl.melveza.android.ellano.vertigo.favorites.GenreOrderFragment;
import nl.melveza.android.ellano.vertigo.favorites.VMMyFeedDetailFragment;
import nl.melveza.android.ellano.vertigo.favorites.WatchListFragment;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionFollowing.VMMyOnDemandDetailStrip;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionFollowing.VMMyOnTVDetailStrip;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionGenres;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionOnDemand;
import nl.melveza.android.ellano.vertigo.glances.BoardingGigyaFragment;
import nl.melveza.android.ellano.vertigo.glances.views.ButtonGlance;
import nl.melveza.android.ellano.vertigo.glances.views.LinkedTextView;
import nl.melveza.android.ellano.vertigo.platform.VMProgramsPerPlatform;
import nl.melveza.android.ellano.vertigo.primetime.VMPrimetimeFragment;
import nl.melveza.android.ellano.vertigo.registration.InfoPremiumRequiredFragment;
import nl.melveza.android.ellano.vertigo.search.GenreResultFragment;
import nl.melveza.android.ellano.vertigo.search.GenresDetailFragment;
import nl.melveza.android.gui.ItemViewHolder;
import nl.melveza.android.gui.VMDetailControls;
import nl.melveza.android.gui.VMOnDemandTileView;
import nl.melveza.android.gui.VMTileView;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.views.VMListHeaderView;
import nl.melveza.android.views.detail.panels.FavoriteStrip;
import nl.melveza.android.views.detail.panels.VMMyGenreCollectionsPanel;
import nl.melveza.android.views.panelbar.VMTabLikeNavigationGroup;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.view.AnimatedFragmentTabHost;
import nl.mirofen.android.lib.view.TabLikeNavigationGroup;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.ellano.EllaNoApp;
import stubs.content.ContentServer;

/**
 * The favourites part's jobs, each from the main
 * screen after its start-up chain reached READY against the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class FavoritesJobsTest {

    private static ContentServer content;

    @BeforeClass
    public static void startServer() throws IOException {
        content = startContent();
    }

    /** The main screen is never paused here: its clock thread, shared by the tests, stops with each test. */
    @After
    public void stopTheClock() {
        ChangeEventsManager.getInstance().setClockRunning(false);
    }

    @AfterClass
    public static void stopServer() {
        content.stop();
    }

    private static void openUri(VertigoActivityTabhost activity, String uri) {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the detail screen shows for the detail event just sent, once it has a view. */
    private static Fragment detailPage() throws InterruptedException {
        return page(detail());
    }

    /** The detail screen started for the detail event just sent, once its page has a view. */
    private static DetailActivity detail() throws InterruptedException {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        idleUntil(() -> page(detail) != null && page(detail).getView() != null);
        return detail;
    }

    /** The first list below the view that shows items. */
    private static AdapterView<?> list(View view) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null
                && ((AdapterView<?>) view).getAdapter().getCount() > 0) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The sections' adapter of a list (a footer wraps it). */
    private static DynamicListViewAdapter sections(AdapterView<?> list) {
        Object adapter = list.getAdapter();
        return (DynamicListViewAdapter) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /** Makes each row's view as the list does and returns the titles of the programs the rows show. */
    private static String rows(AdapterView<?> list) {
        DynamicListViewAdapter adapter = sections(list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getView(i, null, list);
        }
        for (int section = -adapter.getHeaderOffset(); section < adapter.getSectionCount() - adapter.getHeaderOffset(); section++) {
            for (int i = 0; i < adapter.getSectionItemCount(section); i++) {
                Object item = adapter.getSectionItem(section, i);
                if (item instanceof VMContentItem) {
                    titles.append(((VMContentItem) item).title).append('|');
                }
            }
        }
        return titles.toString();
    }

    /** The primetime page lists tonight's programs on the user's channels. */
    @Test
    public void primetimeListsTonightsPrograms() throws InterruptedException {
        start();
        VertigoUI.getInstance().enableCollectableTouch();
        ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.PRIMETIME, null, null, null, null);
        Fragment page = detailPage();
        assertTrue(page instanceof VMPrimetimeFragment);
        idleUntil(() -> list(page.getView()) != null);
        assertOnScreen(page, ((VMFragment) page).getTitleBar());
        // The title shows once (the title bar's first copy showed beneath the sticky one).
        ArrayList<View> shown = new ArrayList<>();
        page.getView().findViewsWithText(shown, "VANAVOND OP TV", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        String titles = rows(list(page.getView()));
        assertTrue(titles, titles.contains("De Polder|"));

        // A finger on the strip's middle day, tomorrow: tomorrow evening's programs.
        TabLikeNavigationGroup days = first(page.getView(), TabLikeNavigationGroup.class);
        long now = SystemClock.uptimeMillis();
        days.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, days.getWidth() / 2f, days.getHeight() / 2f, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, days.getWidth() / 2f, days.getHeight() / 2f, 0));
        long tomorrow = Util.getDateSecondsForOffset(1);
        idleUntil(() -> list(page.getView()) != null && sections(list(page.getView())).getSectionItem(0, 0) != null
                && ((VMContentItem) sections(list(page.getView())).getSectionItem(0, 0)).getSelectedBroadcast().getStart() > tomorrow);
        assertEquals(titles, rows(list(page.getView())));
        // A row shows its start time once: beside the channel logo (the row's tvDuration showed it again).
        VMContentItem first = (VMContentItem) sections(list(page.getView())).getSectionItem(0, 0);
        assertEquals(1, shown(list(page.getView()), Util.formatTime(first.getSelectedBroadcast().getStart())));
    }

    /** Tonight's list heads each channel's programs with that channel's logo (the lower channels' headers kept their dot: the list's items left its header rows out, so those headers found no item). */
    @Test
    public void primetimeHeadsEachChannelWithItsLogo() throws InterruptedException {
        start();
        ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.PRIMETIME, null, null, null, null);
        Fragment page = detailPage();
        idleUntil(() -> list(page.getView()) != null);
        ListView list = (ListView) list(page.getView());
        shadowOf(Looper.getMainLooper()).idle();
        int headers = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof VMListHeaderView) {
                SimpleDraweeView logo = (SimpleDraweeView) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
                assertSame("header " + headers, logo.getHierarchy().getTopLevelDrawable(), logo.getDrawable());
                headers++;
            }
        }
        assertEquals(sections(list).getSectionCount(), headers);
    }

    /** A channel link opens its programs, each day's under that day, the first of each day too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void channelLinkListsItsProgramsPerDay() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        VertigoUI.getInstance().enableCollectableTouch();
        openUri(activity, "tvguidevu://channel/ned2");
        Fragment page = detailPage();
        assertTrue(page instanceof VMProgramsPerChannel);
        idleUntil(() -> list(page.getView()) != null
                && sections(list(page.getView())).getSectionItemCount(2) == 3);
        assertEquals(5 * "Het Journaal|Natuur Dichtbij|Noorderlicht|".length(), rows(list(page.getView())).length());
        // A scroll up to the first day binds each day's header in turn; today's pinned header keeps today's title.
        DynamicListViewAdapter days = sections(list(page.getView()));
        for (int row = days.getCount() - 1; row >= 0; row--) {
            days.getView(row, null, list(page.getView()));
        }
        ArrayList<View> today = new ArrayList<>();
        days.getHeaderView(0).findViewsWithText(today, days.getSectionTitle(0), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, today.size());
        // Up at the first day, then on till the next day's header rests half below the top: the pinned header
        // gives way to it (it lay over that header, the two day labels one over the other).
        ListView dayList = (ListView) list(page.getView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 5; i++) {
            dayList.scrollListBy(-dayList.getHeight() / 2);
        }
        View next = null;
        for (int i = 1; next == null; i++) {
            next = dayList.getChildAt(i) instanceof VMListHeaderView ? dayList.getChildAt(i) : null;
        }
        dayList.scrollListBy(next.getTop() - next.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
        float pinnedTop = ReflectionHelpers.getField(dayList, "headerTranslateY");
        assertTrue(pinnedTop + next.getHeight() <= next.getTop());
        // The title bar shows the channel's name whole, the list below it.
        VMTitleBar titleBar = ((VMFragment) page).getTitleBar();
        assertOnScreen(page, titleBar);
        ArrayList<View> names = new ArrayList<>();
        titleBar.getStickyControls().findViewsWithText(names, "NEDERLAND 2", View.FIND_VIEWS_WITH_TEXT);
        TextView name = (TextView) names.get(0);
        assertTrue(name.getHeight() >= name.getLayout().getHeight());
        assertTrue(list(page.getView()).getTop() >= titleBar.getBottom());
        // Left of the name, the channel's logo shows, half the bar's height at least (it was a 1 px dot).
        SimpleDraweeView logo = (SimpleDraweeView) titleBar.getStickyTextView().getChildAt(0);
        idleUntil(() -> logo.getHierarchy().hasImage());
        assertTrue(logo.getHeight() * 2 >= titleBar.getHeight());
    }

    /** Scrolled through a channel's days, each row shows the broadcast the list holds there, also a program's second one in a day. */
    @Test
    public void channelPageRowsShowTheirOwnBroadcasts() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        openUri(activity, "tvguidevu://channel/ned3");
        Fragment page = detailPage();
        idleUntil(() -> list(page.getView()) != null && sections(list(page.getView())).getSectionItemCount(2) == 6
                && sections(list(page.getView())).getSectionItemCount(-2) == 6);
        ListView days = (ListView) list(page.getView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        days.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        while (days.getLastVisiblePosition() < days.getCount() - 1) {
            for (int i = 0; i < days.getChildCount(); i++) {
                View row = days.getChildAt(i);
                if (row.getTag() instanceof ItemViewHolder) {
                    int at = days.getFirstVisiblePosition() + i;
                    assertEquals("row " + at, ScreensTest.texts(sections(days).getView(at, null, days)), ScreensTest.texts(row));
                }
            }
            days.scrollListBy(days.getHeight() / 3);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last day's programs show as soon as its answer is set (the list's row count stayed behind the adapter's: it kept the day's empty row or ended two rows into the day). */
    @Test
    public void channelPageShowsTheLastDaysPrograms() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        openUri(activity, "tvguidevu://channel/ned3");
        Fragment page = detailPage();
        // The page asks for its days in turn: the last day's answer (OVERMORGEN) comes last.
        idleUntil(() -> list(page.getView()) != null && sections(list(page.getView())).getSectionItemCount(2) == 6);
        ListView days = (ListView) list(page.getView());
        assertEquals(days.getAdapter().getCount(), days.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        while (days.getLastVisiblePosition() < days.getCount() - 1) {
            days.scrollListBy(days.getHeight() / 3);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String shown = "";
        for (int i = 0; i < days.getChildCount(); i++) {
            shown += ScreensTest.texts(days.getChildAt(i));
        }
        String lastDay = "";
        // The day's program rows, the list's last (its header may lie above the screen, the page's banner below it).
        for (int row = sections(days).getCount() - sections(days).getSectionItemCount(2); row < sections(days).getCount(); row++) {
            lastDay += ScreensTest.texts(sections(days).getView(row, null, days));
        }
        assertTrue(shown, shown.endsWith(lastDay));
    }

    /** A broadcast put on the watchlist from its program shows the watchlist icon on its channel page row (it showed the collection's). */
    @Test
    public void channelPageMarksTheBroadcastOnTheWatchlist() throws Exception {
        VertigoActivityTabhost activity = start();
        VMDbStore.getInstance().deleteBroadcastAlerts();
        VMContentItem program = WatchListTest.fetch("nl.v-m.sdb.episode:301");
        long now = System.currentTimeMillis() / 1000L;
        // Its next broadcast on Nederland 3 selected and added, as the watchlist dialog adds the selected one.
        program.selectedBroadcast = null;
        for (VMBroadcastElement broadcast : program.broadcasts) {
            if (program.selectedBroadcast == null && "ned3".equals(broadcast.channelId) && !broadcast.hasEnded(now)) {
                program.selectedBroadcast = broadcast;
            }
        }
        assertTrue(VMDbStore.getInstance().addToWatchList(ProfileManager.getInstance().getUser().getUserData().getUserUuid(), program, null));
        openUri(activity, "tvguidevu://channel/ned3");
        Fragment page = detailPage();
        idleUntil(() -> list(page.getView()) != null && sections(list(page.getView())).getSectionItemCount(2) == 6
                && sections(list(page.getView())).getSectionItemCount(-2) == 6);
        AdapterView<?> list = list(page.getView());
        // The row's icon is the watchlist's (2131231593), not the collection's it showed instead.
        int marked = 0;
        for (int row = 0; row < sections(list).getCount(); row++) {
            ImageView icon = sections(list).getView(row, null, list).findViewById(R.id.ivFavoriteIcon);
            marked += icon != null && icon.getVisibility() == View.VISIBLE && shadowOf(icon.getDrawable()).getCreatedFromResId() == 2131231593 ? 1 : 0;
        }
        assertEquals(1, marked);
    }

    /** A row on screen takes the watchlist icon as its broadcast goes on the watchlist, and loses it as it goes off (it kept its icon). */
    @Test
    public void channelPageRowFollowsTheWatchlist() throws Exception {
        VertigoActivityTabhost activity = start();
        VMDbStore.getInstance().deleteBroadcastAlerts();
        openUri(activity, "tvguidevu://channel/ned3");
        Fragment page = detailPage();
        idleUntil(() -> list(page.getView()) != null && sections(list(page.getView())).getSectionItemCount(2) == 6
                && sections(list(page.getView())).getSectionItemCount(-2) == 6);
        ListView list = (ListView) list(page.getView());
        shadowOf(Looper.getMainLooper()).idle();
        // The first row on screen whose broadcast is still to end.
        int row = 0;
        while (!(list.getChildAt(row).getTag() instanceof ItemViewHolder)
                || ((ItemViewHolder) list.getChildAt(row).getTag()).broadcast.hasEnded(System.currentTimeMillis() / 1000L)) {
            row++;
        }
        VMBroadcastElement broadcast = ((ItemViewHolder) list.getChildAt(row).getTag()).broadcast;
        // Put on and taken off as the watchlist dialog does; the list told as a day's load tells it.
        assertTrue(VMDbStore.getInstance().addToWatchList(ProfileManager.getInstance().getUser().getUserData().getUserUuid(), broadcast.getItem(), null));
        sections(list).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = list.getChildAt(row).findViewById(R.id.ivFavoriteIcon);
        assertTrue(icon.getVisibility() == View.VISIBLE && shadowOf(icon.getDrawable()).getCreatedFromResId() == 2131231593);
        ProfileManager.getInstance().removeFromWatchlist(broadcast);
        sections(list).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        icon = list.getChildAt(row).findViewById(R.id.ivFavoriteIcon);
        assertTrue(icon.getVisibility() != View.VISIBLE || shadowOf(icon.getDrawable()).getCreatedFromResId() != 2131231593);
    }

    /** While a channel's days load, its page shows the loading swoosh (it lay below the full-height list). */
    @Test
    public void channelPageShowsItsSwooshWhileItsDaysLoad() throws Exception {
        VertigoActivityTabhost activity = start();
        VertigoUI.getInstance().enableCollectableTouch();
        // The content stand-in's port takes the page's requests and answers none while the page is looked at.
        int port = Integer.parseInt(System.getProperty(VMClientConfigureRequest.BASE_URL_PROPERTY).replaceAll(".*:", ""));
        content.stop();
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            openUri(activity, "tvguidevu://channel/ned2");
            Fragment page = detailPage();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertOnScreen(page, page.getView().findViewById(R.id.id_7f0a03b9));
            // Its requests fail when the port closes; cancelled, their errors don't reach the next test's main looper.
            EllaNoApp.getInstance().cancelRequests(null);
        } finally {
            content.start(port);
        }
    }

    /** The view shows within its page, with a height (a view laid out below a full-height list lay past its bottom). */
    static void assertOnScreen(Fragment page, View view) {
        int[] at = new int[2];
        int[] pageAt = new int[2];
        view.getLocationInWindow(at);
        page.getView().getLocationInWindow(pageAt);
        assertTrue(view.isShown() && view.getHeight() > 0 && at[1] >= pageAt[1]
                && at[1] + view.getHeight() <= pageAt[1] + page.getView().getHeight());
    }

    /** The main screen after start, a registered user logged in as the log-in screen leaves one. */
    private static VertigoActivityTabhost startLoggedIn() throws InterruptedException, JSONException {
        return startLoggedIn(20);
    }

    /** The same with an access level of the account: 20 registered, 30 premium (a paid account, set here in the tests alone). */
    private static VertigoActivityTabhost startLoggedIn(int accessLevel) throws InterruptedException, JSONException {
        ProfileManager.getInstance().initialise(RuntimeEnvironment.getApplication());
        ProfileManager.getInstance().setUser(ScreenTestSupport.newUser(accessLevel));
        return start();
    }

    /** How many views below the root show the text. */
    private static int shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown());
        return found.size();
    }

    static boolean shows(View root, String text) {
        return shown(root, text) > 0;
    }

    /** The user's own: favourite programs, favourite genres (scope all) and on-demand platforms, as the pages store them. */
    private static void favour(String[] collectables, String[] genres, String platform) throws Exception {
        VMUser user = ProfileManager.getInstance().getUser();
        for (String id : collectables) {
            // As a detail page leaves it: the collectable fetched from the server, then its heart tapped.
            List<Object> fetched = new ArrayList<>();
            RequestManager.getInstance().getCollectable(fetched::add, VMCollectableKey.fromString(id), false);
            idleUntil(() -> !fetched.isEmpty());
            VMDbStore.getInstance().toggleFavorite(user.getUserData().getUserUuid(), (VMCollectableDetail) fetched.get(0), false);
        }
        for (String genre : genres) {
            ProfileManager.getInstance().addTagFavorite(ContentManager.getInstance().getTagCollection().getItem(genre), "all");
        }
        VMUser.PlatformPreference[] platforms = user.getPlatformPreferences(true);
        for (VMUser.PlatformPreference preference : platforms) {
            preference.favorite = preference.platformCode.equals(platform);
        }
        user.commitPlatformSettings(platforms, null);
    }

    /** Opens my guide and waits until its sections show the text. */
    private static View openMyGuide(VertigoActivityTabhost activity, String text) throws InterruptedException {
        openUri(activity, "tvguidevu://panel/favorites");
        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertTrue(tabHost.getActiveFragment() instanceof FavoritesFragment);
        View panel = tabHost.getActiveFragment().getView();
        idleUntil(() -> shows(panel, text));
        return panel;
    }

    /** The first shown view of the class below the root. */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * My guide follows the favourites on TV and on demand, gives each platform of the user
     * a tile with its first title, and lists the programs of each favourite genre.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myGuideShowsFavouritesPlatformsAndGenres() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn();
        favour(new String[]{"nl.v-m.sdb.series:100", "nl.v-m.sdb.series:700"}, new String[]{"gnature"}, "npo");
        View panel = openMyGuide(activity, "ALLES OVER NATUUR");
        idleUntil(() -> shows(panel, "Aflevering 1: Storm") && shows(panel, "Aflevering 1: Lente"));
        assertEquals(View.GONE, first(panel, SectionGenres.class).findViewById(android.R.id.empty).getVisibility());
        VMOnDemandTileView tile = first(panel, VMOnDemandTileView.class);
        assertEquals("npo", ReflectionHelpers.getField(tile, "mPlatformCode"));
        // The sections stand one below the other across the panel, the strips' tiles with room for their images, which arrive.
        SectionGenres genres = first(panel, SectionGenres.class);
        assertEquals(panel.getWidth(), genres.getWidth());
        assertTrue(genres.getTop() >= first(panel, SectionOnDemand.class).getBottom());
        VMNetworkedAspectImageView image = first(first(panel, VMMyOnTVDetailStrip.class), VMNetworkedAspectImageView.class);
        assertTrue(image.getWidth() > 0);
        idleUntil(() -> image.getHierarchy().hasImage());
        // The favourites' and the on-demand strips' tiles are a tile's size, as the on-TV strip's.
        int tileWidth = first(first(panel, VMMyOnTVDetailStrip.class), VMTileView.class).getWidth();
        assertEquals(tileWidth, first(first(panel, FavoriteStrip.class), VMTileView.class).getWidth());
        assertEquals(tileWidth, first(first(panel, VMMyOnDemandDetailStrip.class), VMTileView.class).getWidth());
        // A section's title ends left of its edit button.
        TextView title = genres.findViewById(R.id.section_title);
        assertTrue(title.getLeft() + title.getTotalPaddingLeft() + title.getLayout().getLineWidth(0)
                <= genres.findViewById(R.id.section_edit_button).getLeft());
    }

    /** A premium user's edit of the genres reorders them; my guide follows the new order. */
    @Test
    public void genreOrderReordersMyGuide() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn(30);
        favour(new String[0], new String[]{"gnature", "gcooking"}, "npo");
        View panel = openMyGuide(activity, "ALLES OVER KOKEN");
        SectionGenres genres = first(panel, SectionGenres.class);
        assertTrue(shows(first(genres, VMMyGenreCollectionsPanel.class), "ALLES OVER KOKEN"));
        ((View) ReflectionHelpers.getField(genres, "editButton")).performClick();
        Fragment page = detailPage();
        assertTrue(page instanceof GenreOrderFragment);
        first(page.getView(), DragSortListView.class).moveItem(1, 0);

        idleUntil(() -> shows(first(genres, VMMyGenreCollectionsPanel.class), "ALLES OVER NATUUR"));
    }

    /** Reordering the genres keeps a favourite genre that the server's tag list no longer holds (the order page doesn't show it). */
    @Test
    public void genreOrderKeepsAGenreTheTagListLacks() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn(30);
        favour(new String[0], new String[]{"gnature", "gcooking"}, "npo");
        VMTagItem retro = VMTagItem.fromJson(new JSONObject("{\"id\":\"nl.v-m.tag.genre:gretro\",\"code\":\"gretro\",\"title\":\"Retro\"}"));
        ProfileManager.getInstance().addTagFavorite(retro, "all");
        View panel = openMyGuide(activity, "ALLES OVER KOKEN");
        ((View) ReflectionHelpers.getField(first(panel, SectionGenres.class), "editButton")).performClick();
        first(detailPage().getView(), DragSortListView.class).moveItem(1, 0);

        assertTrue(ProfileManager.getInstance().isTagFavorite(retro, "all"));
        assertEquals(3, ProfileManager.getInstance().getUser().getTagReferences().size());
    }

    /** Without premium, the genres' edit shows the feature-access glance; its log-in link leads to the log-in screen set, its button to the premium page. */
    @Test
    public void genreEditAsksForPremium() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn();
        favour(new String[0], new String[]{"gnature"}, "npo");
        View edit = ReflectionHelpers.getField(first(openMyGuide(activity, "ALLES OVER NATUUR"), SectionGenres.class), "editButton");
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        edit.performClick();
        GlanceViewActivity glance = launch(GlanceViewActivity.class);
        first(glance.getWindow().getDecorView(), LinkedTextView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = glance.getSupportFragmentManager().getFragments();
        Fragment login = shown.get(shown.size() - 1);
        assertTrue(login instanceof BoardingGigyaFragment);
        assertEquals(StartScreen.LOGIN.getScreenName(), login.getArguments().getString("bundleGigyaStartScreen"));

        edit.performClick();
        first(launch(GlanceViewActivity.class).getWindow().getDecorView(), ButtonGlance.class).performClick();
        ProviderJobsTest.page(launch(DetailActivity.class), InfoPremiumRequiredFragment.class);
    }

    /** My guide's add button leads through the genre list to a genre's page, whose heart adds it to my guide. */
    @Test
    public void genreAddedFromItsPageJoinsMyGuide() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn(30);
        favour(new String[0], new String[0], "npo");
        View panel = openMyGuide(activity, "Online kijken");
        first(panel, SectionGenres.class).findViewById(R.id.section_add_button).performClick();
        DetailActivity detail = detail();
        assertTrue(page(detail) instanceof GenresDetailFragment);
        ListView genres = first(page(detail).getView(), ListView.class);
        idleUntil(() -> genres.getChildCount() > 0 && shows(genres, "Natuur"));
        View natureRow = row(genres, "Natuur");
        genres.performItemClick(natureRow, genres.getPositionForView(natureRow), 0);
        idleUntil(() -> page(detail) instanceof GenreResultFragment && page(detail).getView() != null);
        ((VMDetailControls) ReflectionHelpers.getField(page(detail), "mDetailControls")).getHeartControl().performClick();

        idleUntil(() -> shows(panel, "ALLES OVER NATUUR"));
    }

    /** The "all" button of the followed programs on TV opens their feed page, listing them. */
    @Test
    public void feedMorePageListsTheFeed() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn();
        favour(new String[]{"nl.v-m.sdb.series:100"}, new String[0], "npo");
        View panel = openMyGuide(activity, "Aflevering 2: Oogst");
        VMMyOnTVDetailStrip strip = first(panel, VMMyOnTVDetailStrip.class);
        strip.findViewById(R.id.MyGuideSection_mHeaderButton1).performClick();
        Fragment page = detailPage();
        assertTrue(page instanceof VMMyFeedDetailFragment);
        // Both broadcasts of its episodes (the favourite on top shows its display title, the series' subtitle).
        idleUntil(() -> shown(page.getView(), "De Polder") == 2);
        // Its genre line names the genre tag of its codes.
        assertEquals("Drama", ((TextView) page.getView().findViewById(R.id.textGenre)).getText().toString());
        // The top item's texts stand beside its image.
        assertTrue(page.getView().findViewById(R.id.textGenre).getLeft() >= page.getView().findViewById(R.id.imageBackgroundView).getRight());
        assertOnScreen(page, ((VMFragment) page).getTitleBar());
        assertOnScreen(page, first(page.getView(), TabLikeNavigationGroup.class));
        // The list starts right below the tabs: the layout's header view takes no empty row.
        assertEquals(first(page.getView(), TabLikeNavigationGroup.class).getBottom(), list(page.getView()).getTop());
        // Outside an edit mode its rows show no check box.
        assertEquals(null, first(list(page.getView()), CheckBox.class));
    }

    /** A platform's tile opens the page of that platform's titles on demand. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void platformTileListsItsTitles() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn();
        favour(new String[0], new String[0], "npo");
        View panel = openMyGuide(activity, "Online kijken");
        idleUntil(() -> first(panel, VMOnDemandTileView.class) != null);
        VertigoUI.getInstance().enableCollectableTouch();
        first(panel, VMOnDemandTileView.class).onClick(panel);
        Fragment page = detailPage();
        assertTrue(page instanceof VMProgramsPerPlatform);
        idleUntil(() -> shows(page.getView(), "Stadspark"));
        assertTrue(shows(page.getView(), "De Lange Weg"));
        // The loading swoosh has left its place over the first title for the list's foot.
        assertSame(list(page.getView()), page.getView().findViewById(R.id.swoosh).getParent());
        assertOnScreen(page, ((VMFragment) page).getTitleBar());
        assertEquals(((VMFragment) page).getTitleBar().getBottom(), list(page.getView()).getTop());
        // The platform's name is drawn legibly in the title bar (dark text on the light bar).
        ArrayList<View> names = new ArrayList<>();
        ((VMFragment) page).getTitleBar().getRootView().findViewsWithText(names, "NPO", View.FIND_VIEWS_WITH_TEXT);
        names.removeIf(name -> !name.isShown() || name.getHeight() == 0);
        View name = names.get(0);
        View root = page.getView().getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        name.getLocationInWindow(at);
        boolean dark = false;
        for (int x = at[0]; x < at[0] + name.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + name.getHeight(); y++) {
                dark |= Color.luminance(screen.getPixel(x, y)) < 0.3f;
            }
        }
        assertTrue(dark);
    }

    /** A platform's tile bound again to a title without an image drops the image of the title it showed before. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void platformTileDropsTheImageOfItsPreviousTitle() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn();
        favour(new String[0], new String[0], "npo");
        View panel = openMyGuide(activity, "Online kijken");
        idleUntil(() -> first(panel, VMOnDemandTileView.class) != null);
        VMOnDemandTileView tile = first(panel, VMOnDemandTileView.class);
        VMNetworkedAspectImageView image = first(tile, VMNetworkedAspectImageView.class);
        idleUntil(() -> image.getHierarchy().hasImage());
        tile.updateFromCollectable(VMCollectableType.createCollectable(new JSONObject("{\"id\":\"nl.v-m.fdb.movie:7599\",\"title\":\"Zonder Beeld\"}"), null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(image.getHierarchy().hasImage());
    }

    /** Puts the programs on the watchlist as its dialog does: each upcoming broadcast of the program fetched from the server. */
    private static List<VMContentItem> watch(String... ids) throws InterruptedException {
        String user = ProfileManager.getInstance().getUser().getUserData().getUserUuid();
        VMDbStore.getInstance().deleteBroadcastAlerts();
        List<VMContentItem> items = new ArrayList<>();
        for (String id : ids) {
            List<Object> fetched = new ArrayList<>();
            RequestManager.getInstance().getCollectable(fetched::add, VMCollectableKey.fromString(id), false);
            idleUntil(() -> !fetched.isEmpty());
            items.add((VMContentItem) fetched.get(0));
            assertTrue(VMDbStore.getInstance().addToWatchList(user, items.get(items.size() - 1), null));
        }
        return items;
    }

    /** Opens the watchlist, showing the list of the filter (tab 0 on TV, 1 to see) once it has the text. */
    private static WatchListFragment openWatchlist(VertigoActivityTabhost activity, int filter, String text) throws InterruptedException {
        openUri(activity, "tvguidevu://panel/watchlist");
        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertTrue(tabHost.getActiveFragment() instanceof WatchListFragment);
        WatchListFragment watchlist = (WatchListFragment) tabHost.getActiveFragment();
        assertOnScreen(watchlist, watchlist.getView().findViewById(R.id.id_panel_bar));
        first(watchlist.getView(), VMTabLikeNavigationGroup.class).setSelectedTab(filter, true);
        idleUntil(() -> shows(watchlist.getView(), text));
        return watchlist;
    }

    /** The shown list row with the text. */
    private static View row(WatchListFragment watchlist, String text) {
        return row(first(watchlist.getView(), ListView.class), text);
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    /** A tap on the view, as a finger gives it. */
    static void touch(View view) {
        touch(view, 1, 1);
    }

    /** A tap on the view at the point, as a finger gives it. */
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The watchlist lists the upcoming broadcasts of its programs by day, a row's bell
     * turns its reminder off, and the "to see" filter lists each program once.
     */
    @Test
    public void watchlistListsTurnsRemindersOffAndFilters() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn();
        long now = System.currentTimeMillis() / 1000L;
        List<VMBroadcastElement> upcoming = new ArrayList<>();
        for (VMContentItem item : watch("nl.v-m.sdb.episode:301", "nl.v-m.fdb.movie:502")) {
            upcoming.clear();
            for (VMBroadcastElement broadcast : item.broadcasts) {
                if (!broadcast.hasEnded(now)) {
                    upcoming.add(broadcast);
                    ProfileManager.getInstance().setAlertState(broadcast, true, 10);
                }
            }
        }
        int rows = VMDbStore.getInstance().getWatchList().size();
        upcoming.sort((a, b) -> Long.compare(a.getStart(), b.getStart()));
        WatchListFragment watchlist = openWatchlist(activity, 0, "Noorderlicht");
        // Each upcoming broadcast once, under its day.
        DynamicListViewAdapter days = sections(first(watchlist.getView(), ListView.class));
        int listed = 0;
        for (int row = 0; row < days.getCount(); row++) {
            listed += days.getItemViewType(row) == days.VIEW_TYPE_ITEM ? 1 : 0;
        }
        assertEquals(rows, listed);

        // A row shows its start time once (its layout showed it twice).
        assertEquals(1, shown(row(watchlist, "Noorderlicht"), Util.formatTime(upcoming.get(0).getStart())));
        row(watchlist, "Noorderlicht").findViewById(R.id.watchlistbutton).performClick();
        assertEquals(-1, VMDbStore.getInstance().findWatchListItem(upcoming.get(0).key.identifier).alertTime);
        assertEquals(10, VMDbStore.getInstance().findWatchListItem(upcoming.get(1).key.identifier).alertTime);

        first(watchlist.getView(), VMTabLikeNavigationGroup.class).setSelectedTab(1, true);
        idleUntil(() -> first(watchlist.getView(), ListView.class).getAdapter().getCount() == 2);
    }

    /** A broadcast in the next year is listed under its own day, as the day labels count it. */
    @Test
    public void watchlistListsNextYearsBroadcastUnderItsDay() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn();
        VMDbStore.getInstance().deleteBroadcastAlerts();
        Calendar day = Calendar.getInstance();
        day.set(day.get(Calendar.YEAR) + 1, Calendar.JANUARY, 2, 20, 0);
        long start = day.getTimeInMillis() / 1000L;
        // As the store keeps a program the dialog adds: the program's JSON with its broadcasts.
        JSONObject json = new JSONObject().put("id", "nl.v-m.fdb.movie:599").put("title", "Nieuwjaarsconcert")
                .put("broadcasts", new JSONArray().put(new JSONObject().put("id", "ned2-599").put("channel_id", "ned2")
                        .put("period", new JSONObject().put("start", start).put("end", start + 6300L))));
        assertTrue(VMDbStore.getInstance().addToWatchList(ProfileManager.getInstance().getUser().getUserData().getUserUuid(),
                VMContentItem.createFromJson(json), json));
        DynamicListViewAdapter days = sections(first(openWatchlist(activity, 0, "Nieuwjaarsconcert").getView(), ListView.class));
        String[] labels = ReflectionHelpers.getField(days, "dayLabels");
        int section = 0;
        while (days.getSectionItemCount(section) == 0) {
            section++;
        }
        assertTrue(labels[section], labels[section].endsWith(" 2 JANUARI"));
    }

    /** A day's header scrolled up to the top pushes the pinned header of the day before up, off its text (they overlapped). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watchlistDayHeaderPushesThePinnedOneUp() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn();
        watch("nl.v-m.sdb.episode:301", "nl.v-m.fdb.movie:502");
        WatchListFragment watchlist = openWatchlist(activity, 0, "Noorderlicht");
        ListView list = first(watchlist.getView(), ListView.class);
        int day = 0;
        while (sections(list).getHeaderIndices()[day] < 1) {
            day++;
        }
        int row = sections(list).getHeaderIndices()[day];
        list.scrollListBy(list.getChildAt(row).getTop() - 4);
        assertTrue(list.getChildAt(1) instanceof VMListHeaderView);
        float pinnedBottom = (float) ReflectionHelpers.getField(list, "headerTranslateY")
                + watchlist.getView().findViewById(R.id.id_list_header_text_view).getHeight();
        assertTrue(pinnedBottom + " below " + list.getChildAt(1).getTop(), pinnedBottom <= list.getChildAt(1).getTop());
    }

    /** An empty watchlist shows its "no results" text below the filter. */
    @Test
    public void emptyWatchlistSaysSo() throws Exception {
        openWatchlist(startLoggedIn(), 0, "Geen resultaten gevonden");
    }

    /** In the "to see" list, Edit, a tap on a program and Delete, confirmed, take the program off the watchlist. */
    @Test
    public void watchlistDeletesTheSelectedPrograms() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn();
        watch("nl.v-m.fdb.movie:502", "nl.v-m.sdb.episode:301");
        WatchListFragment watchlist = openWatchlist(activity, 1, "Kookstudio");
        // Rows can show one after the other: one stored without its programme's data waits for the list's update.
        idleUntil(() -> shows(watchlist.getView(), "Noorderlicht"));
        // Outside selection mode the rows hide their check boxes (they showed them).
        assertEquals(View.GONE, row(watchlist, "Noorderlicht").findViewById(R.id.checked_item).getVisibility());
        tapText(watchlist.getView(), "Wijzig");
        touch(row(watchlist, "Noorderlicht"));
        ActionMode mode = ReflectionHelpers.getField(watchlist, "mActionMode");
        assertEquals("1 item geselecteerd", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_action_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, VMDbStore.getInstance().getWatchList().getInfoForKey("nl.v-m.fdb.movie:502"));
        assertTrue(VMDbStore.getInstance().getWatchList().getInfoForKey("nl.v-m.sdb.episode:301") != null);
        idleUntil(() -> !shows(watchlist.getView(), "Noorderlicht") && shows(watchlist.getView(), "Kookstudio"));
    }

    /** NOG TE ZIEN with more programs than fit scrolls in edit mode, and a selected row's background tells it from the others. */
    @Test
    @Config(qualifiers = "w411dp-h240dp")
    public void watchlistEditModeScrollsAndShowsTheSelection() throws Exception {
        VertigoActivityTabhost activity = startLoggedIn();
        watch("nl.v-m.sdb.episode:101", "nl.v-m.sdb.episode:102", "nl.v-m.sdb.episode:201", "nl.v-m.sdb.episode:301",
                "nl.v-m.sdb.episode:401", "nl.v-m.fdb.movie:501", "nl.v-m.fdb.movie:502", "nl.v-m.fdb.movie:503", "nl.v-m.epg.pg:801");
        WatchListFragment watchlist = openWatchlist(activity, 1, "De Lange Weg");
        ListView list = first(watchlist.getView(), ListView.class);
        tapText(watchlist.getView(), "Wijzig");
        touch(list.getChildAt(list.getChildCount() - 1));
        assertTrue(list.getLastVisiblePosition() < list.getCount() - 1);
        // Scrolled to the end and back, rows are bound anew for other programs in edit mode (that threw), the selected one too.
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(list.getHeight());
        }
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(-list.getHeight());
        }
        assertEquals(0, list.getFirstVisiblePosition());
        int selected = ((ColorDrawable) list.getChildAt(list.getChildCount() - 1).getBackground()).getColor();
        int unselected = ((ColorDrawable) list.getChildAt(0).getBackground()).getColor();
        // Both light under the #202020 titles, and apart.
        assertTrue(selected != unselected && Color.luminance(selected) > 0.5f && Color.luminance(unselected) > 0.5f);
        assertTrue(((CheckBox) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.checked_item)).isChecked());
    }

    /** Taps the view showing the text (a dialog's button, a list row). */
    private static void tapText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, !found.isEmpty());
        View tapped = found.get(0);
        while (!tapped.isClickable() && tapped.getParent() instanceof View) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
