package nl.melveza.android.ellano;

import static nl.melveza.android.ellano.ScreenTestSupport.idleUntil;
import static nl.melveza.android.ellano.ScreenTestSupport.page;
import static nl.melveza.android.ellano.ScreenTestSupport.start;
import static nl.melveza.android.ellano.ScreenTestSupport.startContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import nl.melveza.android.ellano.vertigo.registration.LoginFragment;
import nl.melveza.android.ellano.vertigo.registration.InfoFirstUseFragment;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import androidx.fragment.app.Fragment;
import nl.melveza.android.ellano.vertigo.tips.EditorialTipsFragment;
import nl.melveza.android.ellano.vertigo.news.EditorialNewsFragment;
import nl.melveza.android.ellano.vertigo.films.MoviesFragment;
import nl.melveza.android.ellano.vertigo.missed.MissedFragment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.appnexus.opensdk.BannerAdView;
import com.facebook.drawee.view.SimpleDraweeView;

import nl.mirofen.android.lib.Util;
import nl.melveza.android.ellano.network.VMClientConfigureRequest;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.melveza.android.adapter.DynamicListViewAdapter;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.gui.VMBannerView;
import nl.melveza.android.gui.VMListViewSimpleTopHeader;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.gui.articleview.VMEditorialPanelItemViewLarge;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.views.panelbar.VMTabLikeNavigationGroup;
import nl.mirofen.android.lib.view.AnimatedFragmentTabHost;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.channel.VMProgramsPerChannel;
import nl.melveza.android.ellano.vertigo.help.VMHelpActivity;
import nl.melveza.android.ellano.vertigo.search.GenresDetailFragment;
import nl.melveza.android.ellano.vertigo.settings.MenuOrderChoiceFragment;
import nl.melveza.android.ellano.vertigo.settings.PlatformChoiceFragment;
import nl.melveza.android.ellano.vertigo.settings.SettingsFragment;
import nl.melveza.android.mgr.ChangeEventsManager;
import stubs.content.ContentServer;
import stubs.versioncheck.VersionCheckServer;

/**
 * The screens' jobs, each from the main screen after its start-up
 * chain reached READY against the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class ScreensTest {

    private static ContentServer content;
    private static VersionCheckServer versions;

    @BeforeClass
    public static void startServers() throws IOException {
        content = startContent();
        Properties table = new Properties();
        table.setProperty("nl.mirofen.ellano.latest", "9.0.0");
        table.setProperty("nl.mirofen.ellano.minimum", "9.0.0");
        table.setProperty("nl.mirofen.ellano.url", "market://details?id=nl.mirofen.ellano");
        table.setProperty("nl.mirofen.ellano.message", "update");
        versions = new VersionCheckServer(0, table);
        System.setProperty("ellano.versioncheck.url", "http://127.0.0.1:" + versions.getPort());
    }

    /** The main screen is never paused here: its clock thread, shared by the tests, stops with each test. */
    @After
    public void stopTheClock() {
        ChangeEventsManager.getInstance().setClockRunning(false);
    }

    @AfterClass
    public static void stopServers() {
        content.stop();
    }

    private static void openUri(VertigoActivityTabhost activity, String uri) {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<?> nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        return shadowOf(next).getIntentClass();
    }


    /** Opens a panel by its action URL and waits until a list in it shows items. */
    private static Fragment openPanel(VertigoActivityTabhost activity, String uri) throws InterruptedException {
        openUri(activity, uri);
        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        idleUntil(() -> tabHost.getActiveFragment() != null && countItems(tabHost.getActiveFragment().getView()) > 0);
        return tabHost.getActiveFragment();
    }

    /** The items of the lists below the view. */
    private static int countItems(View view) {
        int count = 0;
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            count += ((AdapterView<?>) view).getAdapter().getCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countItems(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }


    /** Opens a detail page as a tap does and returns the page the detail screen shows, once it has a view. */
    private static Fragment openDetailPage(ChangeEventsManager.DetailType type, Object data) throws InterruptedException {
        VertigoUI.getInstance().enableCollectableTouch();
        ChangeEventsManager.getInstance().openDetailWithDefaults(type, data, null, null, null);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        idleUntil(() -> page(detail) != null && page(detail).getView() != null);
        return page(detail);
    }

    /** The start-up chain reaches READY and the tab bar shows the panels in the default order. */
    @Test
    public void startShowsTheTabs() throws InterruptedException {
        VertigoActivityTabhost activity = start();

        List<String> labels = new ArrayList<>();
        ViewGroup bar = activity.findViewById(R.id.tabcontainer);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView label = bar.getChildAt(i).findViewById(R.id.navigation_item_subtitle);
            labels.add(label.getText().toString());
        }
        assertEquals("Tips", labels.get(0));
        assertEquals("TV-gids", labels.get(1));
        assertTrue(labels.contains("Instellingen"));
    }

    /** An action URL for a panel selects its tab. */
    @Test
    public void deepLinkSelectsThePanel() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        openUri(activity, "tvguidevu://panel/settings");

        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertTrue(tabHost.getActiveFragment() instanceof SettingsFragment);
    }

    /** Once a film's page showed its banner and closed, a link on the main screen still selects its tab. */
    @Test
    public void linkSelectsThePanelAfterADetailPageWithABanner() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        Fragment film = openDetailPage(ChangeEventsManager.DetailType.COLLECTABLE, "nl.v-m.fdb.movie:502");
        idleUntil(() -> first(film.getView(), BannerAdView.class) != null);
        film.getActivity().finish();
        openUri(activity, "tvguidevu://panel/timelist/movie");

        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertTrue(tabHost.getActiveFragment() instanceof MoviesFragment);
    }

    /** Ctrl+8 selects the last of the 8 panels; Ctrl+9, past the last, leaves it so. */
    @Test
    public void ctrlNumberKeysSelectThePanel() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);

        activity.onKeyDown(KeyEvent.KEYCODE_8, new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0, KeyEvent.META_CTRL_ON));
        activity.onKeyDown(KeyEvent.KEYCODE_9, new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 0, KeyEvent.META_CTRL_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabHost.getActiveFragment() instanceof SettingsFragment);
    }

    /** A version below the service's minimum gets the mandatory update dialog. */
    @Test
    public void oldVersionGetsTheUpdateDialog() throws InterruptedException {
        start();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A tap on a widget row, its channel in the plain extras, opens that channel's page. */
    @Test
    public void widgetRowOpensItsChannel() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        VertigoUI.getInstance().enableCollectableTouch();
        activity.onNewIntent(new Intent(activity, VertigoActivityTabhost.class).putExtra("channelId", "ned2"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        idleUntil(() -> page(detail) != null);
        assertTrue(page(detail) instanceof VMProgramsPerChannel);
    }

    /** A collectable opens its detail page. */
    @Test
    public void collectableOpensTheDetail() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        VertigoUI.openDetail(ChangeEventsManager.DetailType.COLLECTABLE, "nl.v-m.program:1", null, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DetailActivity.class, nextStarted(activity));
    }

    /** A video plays in the video player. */
    @Test
    public void videoOpensThePlayer() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        VertigoUI.getInstance().playVideo(new VMMediaElement("mp4", "http://127.0.0.1/clip.mp4", 0), 0);

        assertEquals(VideoPlayActivity.class, nextStarted(activity));
    }

    /** Each return to the player goes on where the video was left the last time (only the first leave was kept). */
    @Test
    public void playerGoesOnWhereTheVideoWasLeft() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        VertigoUI.getInstance().playVideo(new VMMediaElement("mp4", "http://127.0.0.1/clip.mp4", 0), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class,
                next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = player.get().findViewById(R.id.videoplayer_call_video);
        for (int position : new int[] {4000, 9000}) {
            video.seekTo(position);
            player.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(position, video.getCurrentPosition());
        }
    }

    /** A web link opens the in-app web page. */
    @Test
    public void webLinkOpensTheWebPage() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        VertigoUI.getInstance().openUrlText("https://www.example.com/faq", false);

        assertEquals(WebActivity.class, nextStarted(activity));
    }

    /** A help link opens the help pages of its panel. */
    @Test
    public void helpLinkOpensTheHelp() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        openUri(activity, "tvguidevu://help/tv-gids");

        assertEquals(VMHelpActivity.class, nextStarted(activity));
    }

    /** The tips and news panels list their editorial panel's items; a tip's tile shows its image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorialPanelsListTheirItems() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        Fragment tips = openPanel(activity, "tvguidevu://panel/editorial/vandaag");
        assertTrue(tips instanceof EditorialTipsFragment);
        idleUntil(() -> first(tips.getView(), VMEditorialPanelItemViewLarge.class) != null);
        SimpleDraweeView image = first(first(tips.getView(), VMEditorialPanelItemViewLarge.class), SimpleDraweeView.class);
        idleUntil(() -> image.getHierarchy().hasImage());
        assertTrue(openPanel(activity, "tvguidevu://panel/editorial/news") instanceof EditorialNewsFragment);
    }

    /** A news panel whose first series has no collection yet opens with an empty list. */
    @Test
    public void newsPanelWithoutACollectionOpensEmpty() throws Exception {
        Path data = Files.createTempDirectory("content");
        for (File file : new File("stubs/data/content").listFiles()) {
            Files.createSymbolicLink(data.resolve(file.getName()), file.getAbsoluteFile().toPath());
        }
        JSONArray items = new JSONArray(new String(Files.readAllBytes(data.resolve("collectables.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < items.length(); i++) {
            if ("nl.v-m.editorial.panel:news".equals(items.getJSONObject(i).getString("id"))) {
                items.getJSONObject(i).getJSONObject("subseries").getJSONArray("collectables").getJSONObject(0).remove("collectable_collections");
            }
        }
        Files.delete(data.resolve("collectables.json"));
        Files.write(data.resolve("collectables.json"), items.toString().getBytes(StandardCharsets.UTF_8));
        String contentUrl = System.getProperty(VMClientConfigureRequest.BASE_URL_PROPERTY);
        ContentServer noCollection = new ContentServer(data.toFile());
        System.setProperty(VMClientConfigureRequest.BASE_URL_PROPERTY, "http://127.0.0.1:" + noCollection.start(0));
        try {
            VertigoActivityTabhost activity = start();
            openUri(activity, "tvguidevu://panel/editorial/news");
            AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
            idleUntil(() -> tabHost.getActiveFragment() instanceof EditorialNewsFragment
                    && ReflectionHelpers.getField(tabHost.getActiveFragment(), "mEditorialAdapter") != null);
            assertEquals(0, countItems(tabHost.getActiveFragment().getView()));
        } finally {
            noCollection.stop();
            System.setProperty(VMClientConfigureRequest.BASE_URL_PROPERTY, contentUrl);
        }
    }

    /** The sectioned adapter of the first list below the view, or null. */
    private static DynamicListViewAdapter sections(View view) {
        if (view instanceof AdapterView) {
            Object adapter = ((AdapterView<?>) view).getAdapter();
            adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
            if (adapter instanceof DynamicListViewAdapter) {
                return (DynamicListViewAdapter) adapter;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DynamicListViewAdapter found = sections(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The programs the list rows of the adapter show. */
    private static List<VMContentItem> items(DynamicListViewAdapter adapter) {
        List<VMContentItem> items = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof VMContentItem) {
                items.add((VMContentItem) adapter.getItem(i));
            }
        }
        return items;
    }

    /** Films on TV list the films on the user's channels; the on-demand tab, those on the user's platform. */
    @Test
    public void filmsListOnTvAndOnDemand() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        VMUser.PlatformPreference[] platforms = ProfileManager.getInstance().getUser().getPlatformPreferences(true);
        for (VMUser.PlatformPreference preference : platforms) {
            preference.favorite = preference.platformCode.equals("npo");
        }
        ProfileManager.getInstance().getUser().commitPlatformSettings(platforms, null);
        Fragment films = openPanel(activity, "tvguidevu://panel/timelist/movie");
        assertTrue(films instanceof MoviesFragment);
        idleUntil(() -> !items(sections(films.getView())).isEmpty());
        DynamicListViewAdapter onTv = sections(films.getView());
        // The day's header shows once: the list draws the header view pinned, which takes no row of its own.
        ArrayList<View> today = new ArrayList<>();
        films.getView().findViewsWithText(today, "VANDAAG", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, today.size());
        // Each film's row shows its start time once: beside the channel logo (its layout showed it again below).
        for (int row = 0; row < onTv.getCount(); row++) {
            String[] times = onTv.getItemViewType(row) == onTv.VIEW_TYPE_ITEM ? texts(onTv.getView(row, null, null)).split("[^0-9:]+") : new String[0];
            assertEquals(times.length, Arrays.stream(times).distinct().count());
        }

        FavoritesJobsTest.assertOnScreen(films, first(films.getView(), VMTabLikeNavigationGroup.class));
        // The top note's image reads beside its text (the 8 px art was a speck).
        VMListViewSimpleTopHeader note = first(films.getView(), VMListViewSimpleTopHeader.class);
        assertTrue(note.getChildAt(0).getHeight() >= ((TextView) note.getChildAt(1)).getTextSize());
        // The panel bar shows one search icon (each resume added another on the same spot).
        ViewGroup topRight = ReflectionHelpers.callInstanceMethod(films.getView().findViewById(R.id.vmpanelheader), "findLocationLayout",
                ReflectionHelpers.ClassParameter.from(VMPanelBar.VMPanelBarLocations.class, VMPanelBar.VMPanelBarLocations.TOP_RIGHT));
        assertEquals(1, topRight.getChildCount());
        first(films.getView(), VMTabLikeNavigationGroup.class).setSelectedTab(1, true);
        idleUntil(() -> sections(films.getView()) != onTv && !items(sections(films.getView())).isEmpty());
        // Weeks two and three back, stored under their week keys, show under their own headers.
        DynamicListViewAdapter onDemand = sections(films.getView());
        onDemand.setItemsForSection(-2, items(onDemand));
        onDemand.setItemsForSection(-3, items(onDemand).subList(0, 1));
        StringBuilder headers = new StringBuilder();
        for (int row = 0; row < onDemand.getCount(); row++) {
            headers.append(onDemand.getItemViewType(row) == onDemand.VIEW_TYPE_HEADER ? texts(onDemand.getView(row, null, null)) : "");
        }
        assertEquals("DEZE WEEK||TWEE WEKEN GELEDEN||DRIE WEKEN GELEDEN||", headers.toString());
    }

    /** Films that could not load (the server was down) load when the user comes back to the films tab. */
    @Test
    public void filmsLoadOnReturnAfterAFailedLoad() throws InterruptedException, IOException {
        VertigoActivityTabhost activity = start();
        int port = Integer.parseInt(System.getProperty(VMClientConfigureRequest.BASE_URL_PROPERTY).replaceAll(".*:", ""));
        content.stop();
        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        try {
            openUri(activity, "tvguidevu://panel/timelist/movie");
            // Its first request has been sent and has failed.
            idleUntil(() -> tabHost.getActiveFragment() instanceof MoviesFragment
                    && ReflectionHelpers.getField(tabHost.getActiveFragment(), "mMoviesTV") != null
                    && (int) ReflectionHelpers.getField(tabHost.getActiveFragment(), "mBusy") == 0);
        } finally {
            content.start(port);
        }
        openPanel(activity, "tvguidevu://panel/timelist/missed");
        Fragment films = openPanel(activity, "tvguidevu://panel/timelist/movie");
        assertTrue(films instanceof MoviesFragment);
        idleUntil(() -> !items(sections(films.getView())).isEmpty());
    }

    /**
     * A programme that ended on a block's edge (yesterday 22:00 to midnight) is listed
     * under yesterday evening, the placement banner shows its image at the banner's height, and
     * the last row is not a repeat of the one before it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void missedListsBlockEdgesBannerAndLastRowOnce() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        Fragment missed = openPanel(activity, "tvguidevu://panel/timelist/missed");
        assertTrue(missed instanceof MissedFragment);
        FavoritesJobsTest.assertOnScreen(missed, missed.getView().findViewById(R.id.panelBar));
        // A main panel has no back button: it covered the panel bar's logo, did nothing, and stayed on the later tabs.
        assertFalse(ReflectionHelpers.<View>getField(missed, "mDetailControls").findViewById(R.id.clDetailCloseButton).isShown());
        long midnight = Util.getMidnightTimestamp();
        idleUntil(() -> items(sections(missed.getView())).stream().anyMatch(item -> item.getSelectedBroadcast().getEnd() == midnight
                && item.getSelectedBroadcast().getStart() == midnight - 7200));
        // Its rows show on screen.
        ListView list = first(missed.getView(), ListView.class);
        idleUntil(() -> list.getChildCount() > 1);
        FavoritesJobsTest.assertOnScreen(missed, list.getChildAt(1));
        DynamicListViewAdapter adapter = sections(missed.getView());
        VMBannerView banner = (VMBannerView) adapter.getView(ReflectionHelpers.<List<Integer>>getField(adapter, "bannerPositions").get(0), null, null);
        SimpleDraweeView image = banner.findViewById(R.id.vm_banner_view);
        assertEquals((int) Util.scaleByDensity(activity, 54), image.getLayoutParams().height);
        // Its image arrives (the app's image pipeline stopped at a native transcoder that it lacks).
        idleUntil(() -> image.getHierarchy().hasImage());

        // The last row is a programme of its own (a row past the end showed the one before it again).
        int last = adapter.getCount() - 1;
        assertNotEquals(texts(adapter.getView(last - 1, null, null)), texts(adapter.getView(last, null, null)));
    }

    /**
     * The pages that ask for an AppNexus banner: a channel's page places its banner row below the
     * programme on air (here one all day long), a film's detail page shows the stand-in's placeholder.
     */
    @Test
    public void pagesShowTheirAppNexusBanners() throws Exception {
        Path data = Files.createTempDirectory("content");
        for (File file : new File("stubs/data/content").listFiles()) {
            Files.createSymbolicLink(data.resolve(file.getName()), file.getAbsoluteFile().toPath());
        }
        JSONObject schedule = new JSONObject(new String(Files.readAllBytes(data.resolve("schedule.json")), StandardCharsets.UTF_8));
        schedule.put("ned2", new JSONArray().put(new JSONArray().put("06:00").put(1440).put("nl.v-m.sdb.episode:201")));
        Files.delete(data.resolve("schedule.json"));
        Files.write(data.resolve("schedule.json"), schedule.toString().getBytes(StandardCharsets.UTF_8));
        String contentUrl = System.getProperty(VMClientConfigureRequest.BASE_URL_PROPERTY);
        ContentServer allDay = new ContentServer(data.toFile());
        System.setProperty(VMClientConfigureRequest.BASE_URL_PROPERTY, "http://127.0.0.1:" + allDay.start(0));
        try {
            start();
            Fragment channel = openDetailPage(ChangeEventsManager.DetailType.CHANNEL, "ned2");
            idleUntil(() -> sections(channel.getView()) != null
                    && !ReflectionHelpers.<List<Integer>>getField(sections(channel.getView()), "bannerPositions").isEmpty());
            // The row gets the page's AppNexus request only when the page asked for it (350 ms after it resumed)
            // between the first day's and today's answers, which the test's clock doesn't hold: the row is checked.
            DynamicListViewAdapter rows = sections(channel.getView());
            assertTrue(rows.getView(ReflectionHelpers.<List<Integer>>getField(rows, "bannerPositions").get(0), null, null) instanceof VMBannerView);

            Fragment film = openDetailPage(ChangeEventsManager.DetailType.COLLECTABLE, "nl.v-m.fdb.movie:502");
            idleUntil(() -> first(film.getView(), BannerAdView.class) != null
                    && first(film.getView(), BannerAdView.class).getChildCount() > 0);
            assertEquals(View.VISIBLE, film.getView().findViewById(R.id.banner_container).getVisibility());
        } finally {
            allDay.stop();
            System.setProperty(VMClientConfigureRequest.BASE_URL_PROPERTY, contentUrl);
        }
    }

    /** The texts of the shown text views below the view. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The first view of the class below the root. */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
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

    /** The older registration pages open as detail pages. */
    @Test
    public void registrationPagesOpen() throws InterruptedException {
        start();
        assertTrue(openDetailPage(ChangeEventsManager.DetailType.LOGIN, null) instanceof LoginFragment);
        assertTrue(openDetailPage(ChangeEventsManager.DetailType.SHOW_FIRST_USE, null) instanceof InfoFirstUseFragment);
    }

    /** The platform choice and the menu order open as detail pages listing what can be reordered. */
    @Test
    public void platformAndMenuOrderPagesList() throws InterruptedException {
        start();
        Fragment platforms = openDetailPage(ChangeEventsManager.DetailType.CUSTOM, new PlatformChoiceFragment());
        idleUntil(() -> countItems(platforms.getView()) > 0);
        Fragment menu = openDetailPage(ChangeEventsManager.DetailType.CUSTOM, new MenuOrderChoiceFragment());
        idleUntil(() -> countItems(menu.getView()) > 0);
    }

    /** The genre list opens as a detail page listing the genres of the content tags. */
    @Test
    public void genresPageListsTheGenres() throws InterruptedException {
        start();
        Fragment genres = openDetailPage(ChangeEventsManager.DetailType.CUSTOM, new GenresDetailFragment());
        idleUntil(() -> countItems(genres.getView()) > 0);
    }
}
