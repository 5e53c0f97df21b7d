package nl.melveza.android.mgr;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.support.PrefsHelper;
import errors.ErrorResponse;
import nl.melveza.android.db.VMDbStore;
import nl.mirofen.ellano.EllaNoApp;
import stubs.content.ContentServer;

/**
 * The content server on a free port, the app pointed at it, and the start-up chain run to READY.
 */
public class CoreDataTestSupport {
    public ContentServer server;
    public int port;
    public EllaNoApp app;
    public SharedPreferences prefs;
    public final List<Integer> steps = new ArrayList<>();

    public CoreDataTestSupport() throws Exception {
        server = new ContentServer(new File("stubs/data/content"));
        port = server.start(0);
        System.setProperty("ellano.content.url", "http://127.0.0.1:" + port);
        app = (EllaNoApp) RuntimeEnvironment.getApplication();
        // Singletons outlive a test's application: their preferences and database are the new ones.
        ReflectionHelpers.setStaticField(PrefsHelper.class, "prefs", null);
        prefs = PrefsHelper.getPrefs(app);
        VMDbStore.getInstance().closeDatabase();
        app.clearRequestQueues();
        RequestManager.getInstance().setAppContext2(app);
        // As the main screen's loadContent: content reset first, so that the profile's events
        // find no READY content to refresh.
        ContentManager content = ContentManager.getInstance();
        content.release();
        content.reset();
        content.attachContext(app);
        content.setPreferences(prefs);
        content.assetRetries = 0;
        ProfileManager.getInstance().initialise(app);
    }

    /** Runs the start-up chain and waits until the content is READY. */
    public ContentManager startUp() {
        ContentManager content = ContentManager.getInstance();
        content.loadSources(new ContentManager.StepCallback() {
            @Override
            public void onStepComplete(int step, int total, boolean success, ErrorResponse error) {
                if (success) {
                    steps.add(step);
                }
            }
        });
        idleUntil(() -> content.status == ContentManager.ManagerStatus.READY);
        return content;
    }

    /** Idles the main looper (where Volley answers) until the condition holds, at most 20 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void stop() {
        server.stop();
        System.clearProperty("ellano.content.url");
    }
}
