package nl.melveza.android.ellano;

import static nl.melveza.android.ellano.ScreenTestSupport.startContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasalor.kit.gigya.model.StartScreen;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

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
import org.robolectric.util.ReflectionHelpers;

import app.support.PrefsHelper;
import nl.melveza.android.ellano.network.VMClientConfigureRequest;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.detail.VMDetailFragment;
import nl.melveza.android.ellano.vertigo.glances.BoardingGigyaFragment;
import nl.melveza.android.ellano.vertigo.settings.SettingsFragment;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.views.VMAlertWatchLive;
import nl.melveza.android.views.detail.panels.VMBroadcastView;
import nl.mirofen.ellano.EllaNoApp;
import stubs.content.ContentServer;

/** Log-in and log-out from the settings against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class AccountJobsTest {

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

    /** Runs the main looper for the given milliseconds of its clock. */
    private static void idleFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10L);
        }
    }

    /** The log-out link logs the user out and the app's change events come to rest. */
    @Test
    public void logoutLinkLogsOut() throws Exception {
        VertigoActivityTabhost main = ProviderJobsTest.start(true);
        AtomicInteger events = new AtomicInteger();
        ChangeEventsManager.ChangeListener counter = (data, type) -> events.incrementAndGet();
        ChangeEventsManager.getInstance().addChangeListener(counter);

        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://user/logout")));
        idleFor(2000);

        assertFalse(VertigoUI.isLoggedIn());
        assertTrue("change events: " + events.get(), events.get() < 100);
        ChangeEventsManager.getInstance().removeChangeListener(counter);
    }

    /** The log-in screen set shows its form; signing in through it stores the user, who is then logged in. */
    @Test
    public void loginButtonSignsIn() throws Exception {
        SettingsFragment settings = ProviderJobsTest.openSettings(ProviderJobsTest.start(false));
        settings.getView().findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup form = (ViewGroup) signIn(ScreenTestSupport.launch(GlanceViewActivity.class)).getView();
        assertTrue(form.isShown() && form.getWidth() > 0 && form.getHeight() > 0);

        GSAPI.y().addAccount("anna@example.com", "geheim", new GSObject("{\"UID\":\"gigya-7\",\"loginProvider\":\"site\","
                + "\"profile\":{\"firstName\":\"Anna\",\"lastName\":\"Visser\",\"email\":\"anna@example.com\"},"
                + "\"data\":{\"lastlogin\":\"2026-12-01\"}}"));
        ((TextView) form.getChildAt(0)).setText("anna@example.com");
        ((TextView) form.getChildAt(1)).setText("geheim");
        ProviderJobsTest.tapText(form, "Inloggen");
        ScreenTestSupport.idleUntil(() -> settings.getView().findViewById(R.id.logoutGui).getVisibility() == View.VISIBLE);

        assertEquals("gigya-7", ProfileManager.getInstance().getUser().id);
        assertTrue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()).getString("vmUser", "").contains("gigya-7"));
    }

    /**
     * The log-in glance has a translucent window, so the main screen below stays
     * started; the settings' reminder and primetime bars follow the log-in of a new account (no
     * server settings), the log-out, and another account's log-in.
     */
    @Test
    public void reminderAndPrimetimeBarsFollowTheUser() throws Exception {
        SettingsFragment settings = ProviderJobsTest.openSettings(ProviderJobsTest.start(false));
        View alert = settings.getView().findViewById(R.id.alertSeekBar1);
        View primetime = settings.getView().findViewById(R.id.primetimeRangeBar1);
        TextView minutes = settings.getView().findViewById(R.id.minutes_til_live_tv);
        String loggedOut = minutes.getText().toString();
        assertFalse(alert.isEnabled() || primetime.isEnabled());

        logIn(settings, "gigya-7");
        assertTrue(alert.isEnabled() && primetime.isEnabled());
        SettingsJobsTest.drag(alert, 1f, 1f);
        assertNotEquals(loggedOut, minutes.getText().toString());

        settings.getView().findViewById(R.id.logoutButton).performClick();
        ScreenTestSupport.idleUntil(() -> !VertigoUI.isLoggedIn());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isEnabled() || primetime.isEnabled());
        assertEquals(loggedOut, minutes.getText().toString());

        logIn(settings, "gigya-8");
        assertTrue(alert.isEnabled() && primetime.isEnabled());
        assertEquals(loggedOut, minutes.getText().toString());
    }

    /** Once a linked film's page was shown and closed, a log-in still reaches the main screen, whose settings show the log-out. */
    @Test
    public void loginReachesTheSettingsAfterAFilmsPageClosed() throws Exception {
        VertigoActivityTabhost main = ProviderJobsTest.start(false);
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://collectable/nl.v-m.fdb.movie:502")));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<DetailActivity> film = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ProviderJobsTest.page(film.get(), VMDetailFragment.class);
        film.pause().stop().destroy();

        logIn(ProviderJobsTest.openSettings(main), "gigya-9");
    }

    /**
     * A log-in on the glance over an episode's page, the main screen stopped below the
     * page, shows in the settings' bars once the page closes.
     */
    @Test
    public void barsFollowALoginMadeOverADetailPage() throws Exception {
        // The account's settings, saved on the server from another device: 20 minutes, 19:00 to 22:30, no menu order.
        HttpURLConnection saved = (HttpURLConnection) new URL(System.getProperty(VMClientConfigureRequest.BASE_URL_PROPERTY)
                + "/api/user?op=set&accountKey=gigya-10&categoryKey=userSettings&deviceId=web&version=1").openConnection();
        saved.setDoOutput(true);
        saved.getOutputStream().write(("{\"alertInterval\":{\"key\":\"alertInterval\",\"type\":\"integer\",\"value\":20},"
                + "\"primetimeStart\":{\"key\":\"primetimeStart\",\"type\":\"interval\",\"value\":68400},"
                + "\"primetimeEnd\":{\"key\":\"primetimeEnd\",\"type\":\"interval\",\"value\":81000}}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, saved.getResponseCode());
        ActivityController<VertigoActivityTabhost> main = ProviderJobsTest.startScreen(false);
        ProviderJobsTest.openSettings(main.get());
        ProviderJobsTest.openTab(main.get(), "Tips");
        ActivityController<DetailActivity> page = tapReminderOnEpisodePage(main);
        main.stop();
        logIn("gigya-10", page.get());
        ScreenTestSupport.idleUntil(() -> VertigoUI.isLoggedIn() && ProfileManager.getInstance().getUser().getAlertInterval() == 20);
        page.pause();
        main.restart().resume();
        page.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        View panel = ProviderJobsTest.openSettings(main.get()).getView();
        assertTrue(panel.findViewById(R.id.alertSeekBar1).isEnabled() && panel.findViewById(R.id.primetimeRangeBar1).isEnabled());
        assertEquals("20 minuten vooraf", ((TextView) panel.findViewById(R.id.minutes_til_live_tv)).getText().toString());
        assertEquals("19:00 tot 22:30", ((TextView) panel.findViewById(R.id.primetimeText1)).getText().toString());
    }

    /**
     * A log-in on the glance that an episode page's reminder button opens reaches the page once it
     * resumes: its reminder button shows the account's reminder, set while the page lay below.
     */
    @Test
    public void detailPageFollowsALoginMadeOverIt() throws Exception {
        ActivityController<DetailActivity> page = tapReminderOnEpisodePage(ProviderJobsTest.startScreen(false));
        View decor = page.get().getWindow().getDecorView();
        page.pause();
        logIn("gigya-11", page.get());
        ScreenTestSupport.idleUntil(VertigoUI::isLoggedIn);
        ProfileManager.getInstance().setAlertState(ReflectionHelpers.getField(DetailActionsJobsTest.find(decor, VMBroadcastView.class), "mBroadcastElement"), true, 10);
        shadowOf(Looper.getMainLooper()).idle();
        BooleanSupplier bellOn = () -> ((CompoundButton) DetailActionsJobsTest.find(decor, VMAlertWatchLive.class).findViewById(android.R.id.button1)).isChecked();
        assertFalse(bellOn.getAsBoolean());

        page.resume();
        ScreenTestSupport.idleUntil(bellOn);
    }

    /**
     * Opens episode 101's page over the main screen (paused) and taps the reminder button of a broadcast
     * on it, which opens the log-in glance for a logged-out user (what start-up opened is not the job's).
     */
    private static ActivityController<DetailActivity> tapReminderOnEpisodePage(ActivityController<VertigoActivityTabhost> main)
            throws InterruptedException {
        main.get().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://collectable/nl.v-m.sdb.episode:101")));
        shadowOf(Looper.getMainLooper()).idle();
        main.pause();
        ActivityController<DetailActivity> page = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        View decor = page.get().getWindow().getDecorView();
        ScreenTestSupport.idleUntil(() -> DetailActionsJobsTest.find(decor, VMAlertWatchLive.class) != null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        DetailActionsJobsTest.find(decor, VMAlertWatchLive.class).findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Logs a new account in on the log-in glance that the settings' login button opens. */
    private static void logIn(SettingsFragment settings, String uid) throws Exception {
        settings.getView().findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        logIn(uid);
        ScreenTestSupport.idleUntil(() -> settings.getView().findViewById(R.id.logoutGui).getVisibility() == View.VISIBLE);
    }

    /** Logs a new account in on the log-in glance that the last step opened. */
    private static void logIn(String uid, Activity... starters) throws Exception {
        GlanceViewActivity glance = ScreenTestSupport.launch(GlanceViewActivity.class, starters);
        assertTrue(glance.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        String email = uid + "@example.com";
        GSAPI.y().addAccount(email, "geheim", new GSObject("{\"UID\":\"" + uid + "\",\"loginProvider\":\"site\","
                + "\"profile\":{\"firstName\":\"Anna\",\"email\":\"" + email + "\"},\"data\":{\"lastlogin\":\"2026-12-01\"}}"));
        assertEquals(0, GSAPI.y().login(email, "geheim").getErrorCode());
    }

    /** A registration step's link opens the screen set at its registration screen. */
    @Test
    public void registrationStepOpensTheRegistrationScreen() throws Exception {
        VertigoActivityTabhost main = ProviderJobsTest.start(false);
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://triggerstep/registration")));
        shadowOf(Looper.getMainLooper()).idle();
        GlanceViewActivity glance = ScreenTestSupport.launch(GlanceViewActivity.class);

        assertTrue(screenSet(glance).endsWith(StartScreen.REGISTRATION.getScreenName()));
    }

    /** The sign-in screen set's page that the log-in glance shows. */
    static Fragment signIn(GlanceViewActivity glance) {
        BoardingGigyaFragment boarding = (BoardingGigyaFragment) glance.getSupportFragmentManager().getFragments().get(0);
        return boarding.getChildFragmentManager().getFragments().get(0);
    }

    /** The screen set the log-in glance shows. */
    static String screenSet(GlanceViewActivity glance) {
        return signIn(glance).getView().getContentDescription().toString();
    }

    /** Logged out, the settings' register button opens the screen set at its registration screen, whose form signs a new account up. */
    @Test
    public void registerButtonOpensTheRegistrationScreen() throws Exception {
        SettingsFragment settings = ProviderJobsTest.openSettings(ProviderJobsTest.start(false));
        settings.getView().findViewById(R.id.registerButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GlanceViewActivity glance = ScreenTestSupport.launch(GlanceViewActivity.class);

        assertTrue(screenSet(glance).endsWith(StartScreen.REGISTRATION.getScreenName()));
        ViewGroup form = (ViewGroup) signIn(glance).getView();
        ((TextView) form.getChildAt(0)).setText("Noor");
        ((TextView) form.getChildAt(1)).setText("de Vries");
        ((TextView) form.getChildAt(2)).setText("nieuw@example.com");
        ((TextView) form.getChildAt(3)).setText("geheim");
        ProviderJobsTest.tapText(form, "Aanmelden");
        ScreenTestSupport.idleUntil(() -> settings.getView().findViewById(R.id.logoutGui).getVisibility() == View.VISIBLE);
        assertEquals("nieuw@example.com", ProfileManager.getInstance().getUser().id);
        assertEquals("Noor de Vries", ((TextView) settings.getView().findViewById(R.id.profileNameButton)).getText().toString());
    }
}
