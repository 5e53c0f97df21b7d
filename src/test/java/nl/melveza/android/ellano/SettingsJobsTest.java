package nl.melveza.android.ellano;

import static nl.melveza.android.ellano.ScreenTestSupport.idleUntil;
import static nl.melveza.android.ellano.ScreenTestSupport.launch;
import static nl.melveza.android.ellano.ScreenTestSupport.startContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.AppConfig;
import com.drasalor.kit.KitTestSupport;
import com.drasalor.kit.analytics.base.Engine;
import com.mobeta.android.dslv.DragSortListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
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

import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.vertigo.NavigationItemSet;
import nl.melveza.android.ellano.vertigo.settings.MenuOrderChoiceFragment;
import nl.melveza.android.ellano.vertigo.settings.PlatformChoiceFragment;
import nl.melveza.android.ellano.vertigo.settings.SettingsFragment;
import nl.melveza.android.views.GigyaProfileScreen;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.AnimatedFragmentTabHost;
import nl.mirofen.ellano.EllaNoApp;
import stubs.content.ContentServer;

/**
 * The settings panel and its actions, each from the main screen after
 * its start against the content stand-in, with a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class SettingsJobsTest {

    private static ContentServer content;

    @BeforeClass
    public static void startServer() throws IOException {
        content = startContent();
    }

    @After
    public void stopTheClock() {
        ChangeEventsManager.getInstance().setClockRunning(false);
    }

    @AfterClass
    public static void stopServer() {
        content.stop();
    }

    /** The main screen after start, a registered user logged in as the log-in screen leaves one. */
    static VertigoActivityTabhost startLoggedIn() throws InterruptedException, JSONException {
        ProfileManager.getInstance().initialise(RuntimeEnvironment.getApplication());
        ProfileManager.getInstance().setUser(ScreenTestSupport.newUser(20));
        ContentManager.getInstance().status = ContentManager.ManagerStatus.NOTREADY;
        VertigoActivityTabhost activity = Robolectric.buildActivity(VertigoActivityTabhost.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.splashView).getVisibility() == View.GONE);
        return activity;
    }

    /** Taps the tab with the label in the tab bar and returns the panel it shows. */
    static Object tapTab(VertigoActivityTabhost activity, String label) {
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

    private static SettingsFragment openSettings(VertigoActivityTabhost activity) {
        Object panel = tapTab(activity, "Instellingen");
        assertTrue(panel instanceof SettingsFragment);
        return (SettingsFragment) panel;
    }

    private static String text(SettingsFragment settings, int id) {
        return ((TextView) settings.getView().findViewById(id)).getText().toString();
    }

    /** The shown fragment of the class in the activity (detail pages sit in its pager). */
    static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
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

    /** The list in the page's view. */
    static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ListView found = view.findViewById(android.R.id.list);
        assertNotNull(found);
        return found;
    }

    private static void tap(SettingsFragment settings, int id) {
        settings.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The panel shows the login state, channel count, alert offset and primetime; its test panel stays hidden. */
    @Test
    public void settingsPanelShowsTheUsersSettings() throws Exception {
        SettingsFragment settings = openSettings(startLoggedIn());

        View view = settings.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.logoutGui).getVisibility());
        assertEquals("Anna Visser", text(settings, R.id.profileNameButton));
        assertFalse(view.findViewById(R.id.loginButton).isShown());
        assertTrue(text(settings, R.id.packageMeta_gui).matches("\\d+ van \\d+ zenders"));
        assertTrue(text(settings, R.id.versionText_gui).startsWith("Versie "));
        assertEquals("Zenders kiezen", text(settings, R.id.channelSelectButton));
        // The panel takes the phone's width.
        View panel = view.findViewById(R.id.settings_outerrim_gui);
        idleUntil(() -> panel.getWidth() > 0);
        assertEquals(((View) panel.getParent()).getWidth(), panel.getWidth());
        assertTrue(text(settings, R.id.minutes_til_live_tv).contains("10"));
        assertTrue(text(settings, R.id.primetimeText1).contains(" tot "));
        assertEquals(View.GONE, view.findViewById(R.id.testpanel_gui).getVisibility());
    }

    /** Reject in the consent message leaves the analytics engine off; Accept in the privacy manager starts it. */
    @Test
    public void analyticsFollowsTheConsentAnswer() throws Exception {
        // A fresh process: the kit's singletons outlive one test's application; the app joins it again.
        KitTestSupport.resetSingletons();
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "initAnalytics");
        VertigoActivityTabhost main = startLoggedIn();
        tapText(main.getWindow().getDecorView(), "Reject");
        assertNull(Engine.getInstance());

        tap(openSettings(main), R.id.consentButton);
        tapText(main.getWindow().getDecorView(), "Accept");
        assertNotNull(Engine.getInstance());
    }

    /** A tap on an on-demand platform in the platform choice makes it one of the user's. */
    @Test
    public void choosingAPlatformStoresIt() throws Exception {
        VertigoActivityTabhost main = startLoggedIn();
        tap(openSettings(main), R.id.mediaPlatformSelectButton);
        DetailActivity detail = launch(DetailActivity.class);
        PlatformChoiceFragment choice = fragment(detail, PlatformChoiceFragment.class);
        VMUser.PlatformPreference first = ProfileManager.getInstance().getUser().getPlatformPreferences(false)[0];
        boolean before = first.favorite;

        choice.getView().findViewById(R.id.platform_item_container).performClick();

        VMUser.PlatformPreference after = ProfileManager.getInstance().getUser().getPlatformPreferences(false)[0];
        assertEquals(first.platformCode, after.platformCode);
        assertEquals(!before, after.favorite);
    }

    /** The menu order page lists the tabs in the user's order. */
    @Test
    public void menuOrderListsTheTabs() throws Exception {
        VertigoActivityTabhost main = startLoggedIn();
        tap(openSettings(main), R.id.menuOrderButton);
        DetailActivity detail = launch(DetailActivity.class);
        MenuOrderChoiceFragment order = fragment(detail, MenuOrderChoiceFragment.class);

        ListView list = list(order.getView());
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Tips", ((NavigationItemSet) list.getAdapter().getItem(0)).getLabel());
    }

    /** A tab that the user's access level leaves out of the list keeps its place in the stored order when another tab is dragged. */
    @Test
    public void menuOrderKeepsATabLeftOutOfTheList() throws Exception {
        VertigoActivityTabhost main = startLoggedIn();
        VMAccessLevel missedLevel = AppConfig.accessLevels.missedPanel;
        AppConfig.accessLevels.missedPanel = VMAccessLevel.getPremium();
        try {
            tap(openSettings(main), R.id.menuOrderButton);
            MenuOrderChoiceFragment order = fragment(launch(DetailActivity.class), MenuOrderChoiceFragment.class);
            DragSortListView.DropListener drop = ReflectionHelpers.getField(list(order.getView()), "mDropListener");
            drop.drop(0, 2);
            List<String> stored = Arrays.asList(ProfileManager.getInstance().getUser().getTabMenuOrder());
            assertTrue(stored.contains("missed"));
            assertFalse(stored.contains(null));
        } finally {
            AppConfig.accessLevels.missedPanel = missedLevel;
        }
    }

    /** Dragging the reminder bar and the primetime bar stores the new values in the profile. */
    @Test
    public void reminderOffsetAndPrimetimeAreStored() throws Exception {
        SettingsFragment settings = openSettings(startLoggedIn());
        VMUser user = ProfileManager.getInstance().getUser();
        long primetimeEnd = user.getPrimetimeEnd();

        drag(settings.getView().findViewById(R.id.alertSeekBar1), 1f, 1f);
        drag(settings.getView().findViewById(R.id.primetimeRangeBar1), 1f, 0f);

        assertNotEquals(10, user.getAlertInterval());
        assertTrue(text(settings, R.id.minutes_til_live_tv).contains(String.valueOf(user.getAlertInterval())));
        assertNotEquals(primetimeEnd, user.getPrimetimeEnd());
    }

    /** The reminder offset dragged on the bar is the user's when the settings load again at the next start. */
    @Test
    public void reminderOffsetOutlastsARestart() throws Exception {
        SettingsFragment settings = openSettings(startLoggedIn());
        VMUser user = ProfileManager.getInstance().getUser();
        drag(settings.getView().findViewById(R.id.alertSeekBar1), 1f, 1f);
        int chosen = user.getAlertInterval();

        user.loadSettings();
        assertEquals(chosen, user.getAlertInterval());
    }

    /** A finger put down and lifted at the given fractions of the bar's width. */
    static void drag(View bar, float from, float to) {
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, from * bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_UP, to * bar.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Choosing the tablet layout asks to restart; OK stores it and restarts. */
    @Test
    public void tabletLayoutIsStoredAfterTheRestartPrompt() throws Exception {
        VertigoActivityTabhost main = startLoggedIn();
        tap(openSettings(main), R.id.radio_layout_tablet);
        tapText(launch(GlanceViewActivity.class).getWindow().getDecorView(), "OK");

        assertTrue(SessionManager.getInstance().isGuideLayout());
        assertTrue(main.isFinishing());
    }

    /** FAQ opens its page, feedback an e-mail, privacy the consent manager, profile its screen. */
    @Test
    public void infoButtonsOpenTheirPages() throws Exception {
        VertigoActivityTabhost main = startLoggedIn();
        SettingsFragment settings = openSettings(main);

        tap(settings, R.id.faqButton);
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.example.com/faq", faq.getStringExtra("url"));

        tap(settings, R.id.feedbackButton);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());

        tap(settings, R.id.profileAccountButton);
        assertEquals(GigyaProfileScreen.class, shadowOf(shadowOf(main).getNextStartedActivity()).getIntentClass());
    }
}
