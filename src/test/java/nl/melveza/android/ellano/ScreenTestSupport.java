package nl.melveza.android.ellano;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.VMClientConfigureRequest;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import stubs.content.ContentServer;

/** What the screen tests share: the content stand-in, waiting on the main looper, the main screen started to READY. */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** Starts the content stand-in on a free port and points the app's configure request at it. */
    public static ContentServer startContent() throws IOException {
        ContentServer content = new ContentServer(new File("stubs/data/content"));
        System.setProperty(VMClientConfigureRequest.BASE_URL_PROPERTY, "http://127.0.0.1:" + content.start(0));
        return content;
    }

    /**
     * A user id of its own for each log-in. The stand-in keeps what the app syncs for a user while its class runs, and a
     * log-in syncs it back (a download replaces the device's watch list), so a shared id let an earlier test's list land
     * in a later test.
     */
    public static String newUserId() {
        return "acc-" + UUID.randomUUID();
    }

    /** A user as the log-in screen leaves one (Anna Visser), at the access level (20 registered, 30 premium), with an id of its own. */
    public static VMUser newUser(int accessLevel) throws JSONException {
        JSONObject json = new JSONObject("{\"user\":{\"id\":\"" + newUserId() + "\",\"access_level\":" + accessLevel + "},"
                + "\"profile\":{\"firstname\":\"Anna\",\"lastname\":\"Visser\"}}");
        return new VMUser(json, RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, its clock moving on (animations, delays), until the condition holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(30000L, done);
    }

    public static void idleUntil(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5L);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The main screen's controller, its start-up chain run until the splash gave way to the tabs. */
    public static ActivityController<VertigoActivityTabhost> startScreen() throws InterruptedException {
        // A fresh process: the managers, shared by the tests, load everything again, the database
        // opened in this application's files (the watch list too, which an earlier test loaded).
        ContentManager.getInstance().status = ContentManager.ManagerStatus.NOTREADY;
        VMDbStore.getInstance().closeDatabase();
        ProfileManager.getInstance().loadWatchList(true);
        ActivityController<VertigoActivityTabhost> screen = Robolectric.buildActivity(VertigoActivityTabhost.class).setup();
        idleUntil(() -> screen.get().findViewById(R.id.splashView).getVisibility() == View.GONE);
        return screen;
    }

    public static VertigoActivityTabhost start() throws InterruptedException {
        return startScreen().get();
    }

    /** The detail screen's top page, or null before it has one. */
    public static Fragment page(DetailActivity detail) {
        List<Fragment> pages = ReflectionHelpers.getField(detail, "fragments");
        return pages == null || pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** Builds the activities the last steps started, in turn, until one of the type is running. */
    public static <T extends Activity> T launch(Class<T> type, Activity... starters) {
        ArrayList<Activity> from = new ArrayList<>(Arrays.asList(starters));
        from.add(VertigoUI.getInstance().getActivity());
        for (int i = 0; i < 4; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (int a = 0; next == null && a < from.size(); a++) {
                next = shadowOf(from.get(a)).getNextStartedActivity();
            }
            assertNotNull(next);
            Activity started = Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            if (type.isInstance(started)) {
                return type.cast(started);
            }
            from.add(started);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
