package nl.melveza.android.ellano;

import static nl.melveza.android.ellano.ScreenTestSupport.idleUntil;
import static nl.melveza.android.ellano.ScreenTestSupport.startContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.detail.VMDetailFragment;
import nl.melveza.android.ellano.vertigo.search.GenreResultFragment;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import stubs.content.ContentServer;

/** The detail page's jobs (shared/gaps/jobs.md 29-35), each from a detail opened on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class DetailJobsTest {

    private static ContentServer content;

    @BeforeClass
    public static void startServer() throws IOException {
        content = startContent();
        System.setProperty("ellano.versioncheck.url", "http://127.0.0.1:9");
    }

    @AfterClass
    public static void stopServer() {
        content.stop();
    }

    /** The main screen after start-up, then the detail page of the collectable, loaded. */
    private static DetailActivity openDetail(String id) throws InterruptedException {
        ContentManager.getInstance().status = ContentManager.ManagerStatus.NOTREADY;
        VertigoActivityTabhost main = Robolectric.buildActivity(VertigoActivityTabhost.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.splashView).getVisibility() == View.GONE);
        VertigoUI.openDetail(ChangeEventsManager.DetailType.COLLECTABLE, id, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        return detail;
    }

    /** The detail page's fragment, once its collectable is bound. */
    private static VMDetailFragment page(DetailActivity detail) throws InterruptedException {
        idleUntil(() -> detail.findViewById(R.id.genre_panel).getVisibility() == View.VISIBLE);
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof VMDetailFragment) return (VMDetailFragment) f;
        }
        throw new AssertionError("no detail page");
    }

    /** Job 29: where to watch lists the program's broadcasts of this week, each with its watch buttons. */
    @Test
    public void whereToWatchListsTheBroadcasts() throws InterruptedException {
        DetailActivity detail = openDetail("nl.v-m.sdb.episode:101");
        page(detail);
        View panel = detail.findViewById(R.id.schedule_panel);

        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(panel.findViewById(R.id.broadcast_0).findViewById(android.R.id.button2));
        ViewGroup title = (ViewGroup) ((VMTitleBar) detail.findViewById(R.id.detail_titlebar)).getStickyTextView().getChildAt(1);
        assertEquals("DE POLDER", ((TextView) title.getChildAt(0)).getText().toString());
    }

    /** Job 32: share sends the program's link through the share chooser. */
    @Test
    public void shareSendsTheLink() throws InterruptedException {
        DetailActivity detail = openDetail("nl.v-m.sdb.episode:101");
        page(detail).doShareAction(null);

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, (send == null ? chooser : send).getAction());
    }

    /** Job 34: a genre label of the detail opens that genre's programs on the detail stack. */
    @Test
    public void genreLabelOpensTheGenre() throws InterruptedException {
        DetailActivity detail = openDetail("nl.v-m.sdb.episode:101");
        page(detail);
        ViewGroup labels = (ViewGroup) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.genre_panel)).getChildAt(0)).getChildAt(2);
        labels.getChildAt(0).performClick();
        idleUntil(() -> has(detail, GenreResultFragment.class));
        // The genre's programs show in rows below the filter tabs.
        idleUntil(() -> detail.findViewById(R.id.page_indicator) != null);
        ListView programs = ((View) detail.findViewById(R.id.page_indicator).getParent()).findViewById(android.R.id.list);
        idleUntil(() -> programs.getChildCount() > 1);
    }

    private static boolean has(DetailActivity detail, Class<?> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return true;
        }
        return false;
    }
}
