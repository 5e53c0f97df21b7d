package nl.melveza.android.ellano;

import static nl.melveza.android.ellano.ScreenTestSupport.idleUntil;
import static nl.melveza.android.ellano.ScreenTestSupport.launch;
import static nl.melveza.android.ellano.ScreenTestSupport.startContent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.support.PrefsHelper;

import com.drasalor.kit.gigya.model.StartScreen;
import com.mobeta.android.dslv.DragSortListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.vertigo.serviceproviders.ChannelListFragment;
import nl.melveza.android.ellano.vertigo.serviceproviders.ServiceProviderPackages;
import nl.melveza.android.ellano.vertigo.serviceproviders.ServiceProviders;
import nl.melveza.android.ellano.vertigo.settings.SettingsFragment;
import nl.melveza.android.gui.channels.CircularViewControl;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.mirofen.android.lib.view.AnimatedFragmentTabHost;
import nl.mirofen.ellano.EllaNoApp;
import stubs.content.ContentServer;

/** Choosing the TV provider, package and channels from the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class ProviderJobsTest {

    private static ContentServer content;

    @BeforeClass
    public static void startServer() throws IOException {
        content = startContent();
        System.setProperty("ellano.versioncheck.url", "http://127.0.0.1:9");
    }

    @After
    public void stopTheClock() {
        ChangeEventsManager.getInstance().setClockRunning(false);
    }

    @AfterClass
    public static void stopServer() {
        content.stop();
    }

    /** The main screen after start, a registered user logged in or nobody. */
    static VertigoActivityTabhost start(boolean loggedIn) throws Exception {
        return startScreen(loggedIn).get();
    }

    static ActivityController<VertigoActivityTabhost> startScreen(boolean loggedIn) throws Exception {
        ProfileManager.getInstance().initialise(RuntimeEnvironment.getApplication());
        ProfileManager.getInstance().setUser(loggedIn ? ScreenTestSupport.newUser(20)
                : new VMUser(RuntimeEnvironment.getApplication()));
        return ScreenTestSupport.startScreen();
    }

    /** Taps the tab with the label and returns its panel. */
    static Fragment openTab(VertigoActivityTabhost activity, String label) {
        ViewGroup bar = activity.findViewById(R.id.tabcontainer);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView text = bar.getChildAt(i).findViewById(R.id.navigation_item_subtitle);
            if (label.contentEquals(text.getText())) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        return tabHost.getActiveFragment();
    }

    static SettingsFragment openSettings(VertigoActivityTabhost activity) {
        return (SettingsFragment) openTab(activity, "Instellingen");
    }

    /** The top page of the detail screen, once it is of the type and has its view. */
    static <T> T page(DetailActivity detail, Class<T> type) throws InterruptedException {
        idleUntil(() -> type.isInstance(ScreenTestSupport.page(detail)) && ScreenTestSupport.page(detail).getView() != null);
        return type.cast(ScreenTestSupport.page(detail));
    }

    /** Taps the view showing the text (a dialog's button, a list row). */
    static void tapText(View root, String text) {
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

    /** Opens the packages of the provider's platform "Glasnet - Compleet" from the settings. */
    static ServiceProviderPackages openGlasnetPackages(SettingsFragment settings) throws Exception {
        settings.getView().findViewById(R.id.providorButton_gui).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DetailActivity detail = launch(DetailActivity.class);
        ListView providers = (ListView) page(detail, ServiceProviders.class).getView();
        idleUntil(() -> providers.getAdapter().getCount() > 0);
        int glasnet = 0;
        while (!"Glasnet - Compleet".equals(providers.getAdapter().getItem(glasnet))) glasnet++;
        // A finger near the row's top-left reaches the row, not the detail screen's control bar above the page.
        int[] at = new int[2];
        providers.getChildAt(glasnet).getLocationInWindow(at);
        FavoritesJobsTest.touch(detail.getWindow().getDecorView(), at[0] + 16, at[1] + 8);

        ServiceProviderPackages packages = page(detail, ServiceProviderPackages.class);
        idleUntil(() -> ((ListView) packages.getView().findViewById(android.R.id.list)).getChildCount() > 3);
        return packages;
    }

    /**
     * A provider's platform opens its packages; saving them makes their channels the
     * user's, and the settings (once the main screen shows again) and the packages page show the choice.
     */
    @Test
    public void choosingAProviderPackageStoresItsChannels() throws Exception {
        ActivityController<VertigoActivityTabhost> screen = startScreen(true);
        SettingsFragment settings = openSettings(screen.get());
        ServiceProviderPackages packages = openGlasnetPackages(settings);
        assertEquals(255, packages.getView().getBackground().getAlpha()); // the page covers the detail screen's dim
        tapText(packages.getView(), "Film Plus");
        packages.getView().findViewById(R.id.detail_title_bar_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapText(launch(GlanceViewActivity.class, packages.getActivity()).getWindow().getDecorView(), "OK");

        assertArrayEquals(new String[] {"ned1", "ned2", "film1"}, ProfileManager.getInstance().getUser().getChannelIds());
        screen.pause().resume(); // the detail screen closed, the main screen shows again
        assertEquals("Compleet", ((TextView) settings.getView().findViewById(R.id.packageTitleText_gui)).getText().toString());
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.packageImage_gui).getVisibility());
        TextView summary = openGlasnetPackages(settings).getView().findViewById(R.id.header_info_text);
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals("Basis + 1 extra pakket", summary.getText().toString());
    }

    /** An install from before the update keeps its channels: the first start takes them over from the old keys. */
    @Test
    public void aLegacyInstallKeepsItsChannelsAfterTheUpdate() throws Exception {
        ProfileManager.getInstance().initialise(RuntimeEnvironment.getApplication());
        PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("ServiceProviderChannelPrefs", "{}")
                .remove("channels").putString("userChannelsKey", "[\"ned3\",\"ned1\"]").commit();
        startScreen(false);
        assertArrayEquals(new String[] {"ned3", "ned1"}, ProfileManager.getInstance().getUser().getChannelIds());
    }

    /** Logged out: the channel button asks to log in first (the log-in screen set opens). */
    @Test
    public void loggedOutChannelChoiceAsksToLogIn() throws Exception {
        SettingsFragment settings = openSettings(start(false));
        settings.getView().findViewById(R.id.channelSelectButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AccountJobsTest.screenSet(launch(GlanceViewActivity.class)).endsWith(StartScreen.LOGIN.getScreenName()));
    }

    /** Taps the settings' channel button and returns the channel list once it shows its rows. */
    static ChannelListFragment openChannelList(SettingsFragment settings) throws Exception {
        settings.getView().findViewById(R.id.channelSelectButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChannelListFragment channels = page(launch(DetailActivity.class), ChannelListFragment.class);
        ListView list = channels.getView().findViewById(android.R.id.list);
        idleUntil(() -> list.getChildCount() > 0);
        return channels;
    }

    /** A channel removed in the channel list leaves the user's channels; the reset brings all back. */
    @Test
    public void removedChannelLeavesAndResetRestores() throws Exception {
        SettingsFragment settings = openSettings(start(true));
        ChannelListFragment channels = openChannelList(settings);
        Activity detail = channels.getActivity();
        ListView list = channels.getView().findViewById(android.R.id.list);
        int[] count = new int[2];
        int[] bar = new int[2];
        channels.getView().findViewById(0x7f0a0359).getLocationInWindow(count); // "4 van 4 zenders gekozen"
        detail.findViewById(0x7f0a040e).getLocationInWindow(bar); // the detail screen's control bar
        assertTrue(count[1] >= bar[1] + detail.findViewById(0x7f0a040e).getHeight());

        removeNed2(detail, list);
        assertEquals(3, ProfileManager.getInstance().getUser().getChannelIds().length);
        assertEquals("Er is 1 zender verwijderd", ShadowToast.getTextOfLatestToast());

        settings.getView().findViewById(R.id.channelDetailButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ProfileManager.getInstance().getUser().getChannelIds().length);
    }

    /** A channel of the user's that the guide no longer carries gets no row, and removing another channel still saves. */
    @Test
    public void removalWorksBesideAChannelTheGuideNoLongerCarries() throws Exception {
        SettingsFragment settings = openSettings(start(true));
        List<String> ids = new ArrayList<>(Arrays.asList(ProfileManager.getInstance().getUser().getChannelIds()));
        ids.add(1, "gestopt");
        ProfileManager.getInstance().getUser().setChannelCodes(ids.toArray(new String[0]));
        ChannelListFragment channels = openChannelList(settings);
        ListView list = channels.getView().findViewById(android.R.id.list);
        Activity detail = channels.getActivity();

        removeNed2(detail, list);
        assertEquals("Er is 1 zender verwijderd", ShadowToast.getTextOfLatestToast());
        assertFalse(Arrays.asList(ProfileManager.getInstance().getUser().getChannelIds()).contains("ned2"));
    }

    /** In add mode a tap on the selector, and a swipe to the left on it, each put the channel at its needle into the list once; save stores them. */
    @Test
    public void addedChannelIsSaved() throws Exception {
        ChannelListFragment channels = openChannelList(openSettings(start(true)));
        List<String> before = Arrays.asList(ProfileManager.getInstance().getUser().getChannelIds());
        channels.getActivity().findViewById(0x7f0a00d5).performClick(); // the title bar's add button
        shadowOf(Looper.getMainLooper()).idle();
        TextureView selector = channels.getView().findViewById(0x7f0a00e4);
        assertEquals(View.VISIBLE, selector.getVisibility());
        selector.getSurfaceTextureListener().onSurfaceTextureAvailable(null, selector.getWidth(), selector.getHeight());
        try {
            String needle = ((CircularViewControl) selector).getIdAtNeedle();
            Rect button = ReflectionHelpers.getField(ReflectionHelpers.getField(selector, "renderer"), "selectorRect");
            selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, button.centerX(), button.centerY(), 0));
            selector.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
            int x = button.right - 10;
            selector.dispatchTouchEvent(MotionEvent.obtain(20, 20, MotionEvent.ACTION_DOWN, x, button.centerY(), 0));
            selector.dispatchTouchEvent(MotionEvent.obtain(20, 25, MotionEvent.ACTION_MOVE, x - 100, button.centerY(), 0));
            selector.dispatchTouchEvent(MotionEvent.obtain(20, 29, MotionEvent.ACTION_UP, x - 100, button.centerY(), 0));
            channels.getActivity().findViewById(0x7f0a033e).performClick(); // save
            shadowOf(Looper.getMainLooper()).idle();
            List<String> ids = Arrays.asList(ProfileManager.getInstance().getUser().getChannelIds());
            assertEquals(before.size() + 2, ids.size());
            assertEquals(Collections.frequency(before, needle) + 2, Collections.frequency(ids, needle));
        } finally {
            selector.getSurfaceTextureListener().onSurfaceTextureDestroyed(null);
        }
    }

    /** Back in remove or add mode leaves the mode and gives the controls back: dragging, and the title bar's add and remove buttons. */
    @Test
    public void backLeavesEditModeWithTheControlsBack() throws Exception {
        ChannelListFragment channels = openChannelList(openSettings(start(true)));
        Activity detail = channels.getActivity();
        for (int button : new int[] {0x7f0a00d9, 0x7f0a00d5}) { // the title bar's remove and add buttons
            detail.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(channels.getListView().isDragEnabled());
            detail.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(channels.getListView().isDragEnabled());
            assertEquals(View.VISIBLE, detail.findViewById(0x7f0a00d5).getVisibility());
            assertEquals(View.VISIBLE, detail.findViewById(0x7f0a00d9).getVisibility());
        }
    }

    /** A channel checked before Back left remove mode counts no more: save with nothing checked ends remove mode at once, asking nothing. */
    @Test
    public void channelCheckedBeforeBackCountsNoMore() throws Exception {
        ChannelListFragment channels = openChannelList(openSettings(start(true)));
        Activity detail = channels.getActivity();
        ListView list = channels.getView().findViewById(android.R.id.list);
        detail.findViewById(0x7f0a00d9).performClick(); // the title bar's remove button
        idleUntil(() -> list.findViewWithTag("ned2") != null);
        list.findViewWithTag("ned2").performClick(); // the row's check box
        detail.onBackPressed();
        detail.findViewById(0x7f0a00d9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(0x7f0a033e).performClick(); // save
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(channels.getListView().isDragEnabled());
    }

    /** A row dragged to another place keeps it there once saved. */
    @Test
    public void reorderedChannelsAreSaved() throws Exception {
        ChannelListFragment channels = openChannelList(openSettings(start(true)));
        List<String> ids = new ArrayList<>(Arrays.asList(ProfileManager.getInstance().getUser().getChannelIds()));
        DragSortListView.DropListener drop = ReflectionHelpers.getField(channels.getListView(), "mDropListener");
        drop.drop(0, 2); // as the list reports a drag of its first row onto the third
        channels.getActivity().findViewById(0x7f0a033e).performClick(); // save
        shadowOf(Looper.getMainLooper()).idle();
        ids.add(2, ids.remove(0));
        assertArrayEquals(ids.toArray(), ProfileManager.getInstance().getUser().getChannelIds());
    }

    /** A favourite genre that has no icon in the tags gets its strip in my guide (its icon load has no URL). */
    @Test
    public void genreWithoutIconShowsInMyGuide() throws Exception {
        VertigoActivityTabhost activity = start(true);
        ProfileManager.getInstance().addTagFavorite(ContentManager.getInstance().getTagCollection().getItem("gdrama"), "all");
        View panel = openTab(activity, "Mijn gids").getView();
        ArrayList<View> found = new ArrayList<>();
        idleUntil(() -> {
            panel.findViewsWithText(found, "Alles over drama", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    /** Removes NPO 2 in the channel list's edit mode: the remove button, its row's check box, save, and "Ja". */
    private static void removeNed2(Activity detail, ListView list) throws InterruptedException {
        detail.findViewById(0x7f0a00d9).performClick(); // the title bar's remove button
        idleUntil(() -> list.findViewWithTag("ned2") != null);
        list.findViewWithTag("ned2").performClick(); // the row's check box
        detail.findViewById(0x7f0a033e).performClick(); // save
        shadowOf(Looper.getMainLooper()).idle();
        tapText(launch(GlanceViewActivity.class, detail).getWindow().getDecorView(), "Ja");
    }
}
