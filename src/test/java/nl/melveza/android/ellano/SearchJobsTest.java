/*
 * Robolectric tests that drive the app's search flow through a search link. The link goes to the
 * main tab host as a view intent. The DetailActivity intent it starts is then built, and the test
 * polls until its SearchDetailFragment has a view. From there the tests check results, filter
 * tabs, suggestions, history clearing and taps on rows. A stub content server runs once for the
 * whole class, and the change-events clock is stopped after each test. Within a test, the user's
 * search keywords in the ProfileManager singleton carry a term searched earlier into the
 * suggestion counts checked later.
 */
package nl.melveza.android.ellano;

import static nl.melveza.android.ellano.ScreenTestSupport.idleUntil;
import static nl.melveza.android.ellano.ScreenTestSupport.startContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.IOException;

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
import org.robolectric.util.ReflectionHelpers;

import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.view.TabLikeNavigationGroup;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.vertigo.detail.VMDetailFragment;
import nl.melveza.android.ellano.vertigo.glances.BoardingFeatureAccess;
import nl.melveza.android.ellano.vertigo.search.SearchDetailFragment;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import stubs.content.ContentServer;

/** The search job from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {

    /**
     * Stub content server shared by every test in the class; it is assigned in startServer and
     * stopped in stopServer.
     */
    private static ContentServer content;

    @BeforeClass
    public static void startServer() throws IOException {
        content = startContent();
        // Sets the version-check URL system property to a loopback address before any activity is
        // built, which keeps that check off outside hosts.
        System.setProperty("ellano.versioncheck.url", "http://127.0.0.1:9");
    }

    @After
    public void stopTheClock() {
        // ChangeEventsManager is reached through getInstance, so a clock left running would carry
        // into the next test.
        ChangeEventsManager.getInstance().setClockRunning(false);
    }

    @AfterClass
    public static void stopServer() {
        content.stop();
    }

    private static Intent nextStarted(android.app.Activity activity) {
        // Checks the activity's own started intents first, then those started through the
        // application context, and fails the test if neither holds one. Reading an intent removes
        // it, so each call returns the next pending one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The search page a search link opens, once it has a view. */
    private static View openSearch(VertigoActivityTabhost main, String uri) throws InterruptedException {
        // Hands the link to the already running tab host as a new ACTION_VIEW intent. Idling the
        // main looper lets it act on the intent and record the DetailActivity it starts.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started intents, so the recorded one is replayed into a freshly
        // built and set-up DetailActivity.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, nextStarted(main)).setup().get();
        // One-element array so the polling lambda can write the found view back out.
        View[] page = new View[1];
        idleUntil(() -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                // Fragments whose view is still null are skipped until a later poll.
                if (f instanceof SearchDetailFragment && f.getView() != null) page[0] = f.getView();
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** A search link searches and keeps its term; the next search page suggests from history and server, clears the history, and a result opens its detail. */
    @Test
    public void searchSuggestsKeepsHistoryAndOpensTheDetail() throws InterruptedException {
        // Puts the content manager back to NOTREADY before the tab host is built. The splash view
        // reaching GONE then marks startup as finished.
        ContentManager.getInstance().status = ContentManager.ManagerStatus.NOTREADY;
        VertigoActivityTabhost main = Robolectric.buildActivity(VertigoActivityTabhost.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.splashView).getVisibility() == View.GONE);
        View view = openSearch(main, "tvguidevu://panel/search/Noorderlicht");
        ListView results = view.findViewById(android.R.id.list);
        // Searching "Noorderlicht" on the stub server is expected to give exactly one result.
        idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // The searched term is stored among the user's keywords in lowercase.
        assertTrue(ProfileManager.getInstance().getUser().getSearchKeywords().contains("noorderlicht"));
        // The filter tabs read their labels, no format string, and fit their strip; the result's row shows below it.
        TabLikeNavigationGroup strip = view.findViewById(R.id.tab_navigation);
        // The labels are read from the private tabTexts field. The first one must be the literal
        // word, not an unfilled format string.
        String[] tabs = ReflectionHelpers.getField(strip, "tabTexts");
        assertEquals("Alles", tabs[0]);
        idleUntil(() -> results.getChildCount() == 1);
        // An inner width no larger than the strip's own width means all tabs fit without
        // scrolling.
        assertTrue(strip.getInnerWidth() <= strip.getWidth());

        // The next search page: three letters give the history that starts with them, then the server's suggestions.
        view = openSearch(main, "tvguidevu://panel/search");
        ListView suggestions = view.findViewById(R.id.suggest_list);
        TextView terms = view.findViewById(R.id.search_terms);
        terms.setText("noo");
        // "noo" is expected to give four adapter rows, the fourth being "Noorderlicht". The loop
        // below expects a visible clear button on only one of these four.
        idleUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 4);
        assertEquals("Noorderlicht", suggestions.getAdapter().getItem(3));
        // Only the history header shows a clear button.
        int clearButtons = 0;
        for (int i = 0; i < 4; i++) {
            // Passing a null convertView makes the adapter inflate and bind each row fresh for its
            // position.
            View clear = suggestions.getAdapter().getView(i, null, suggestions).findViewById(R.id.list_item_header_clearbutton);
            if (clear != null && clear.getVisibility() == View.VISIBLE) clearButtons++;
        }
        assertEquals(1, clearButtons);
        // The history header's clear button empties the history.
        suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.list_item_header_clearbutton).performClick();
        assertTrue(ProfileManager.getInstance().getUser().getSearchKeywords().isEmpty());
        idleUntil(() -> suggestions.getAdapter().getCount() == 2);

        // The clear icon at the term bar's end empties the term.
        float iconMiddle = terms.getWidth() - terms.getPaddingRight() - 12 * terms.getResources().getDisplayMetrics().density;
        FavoritesJobsTest.touch(terms, iconMiddle, terms.getHeight() / 2f);
        assertEquals("", terms.getText().toString());

        // A suggestion searches; a result opens its detail.
        terms.setText("pol");
        // "pol" is expected to give three rows, and row 1 is clicked as the suggestion to search.
        idleUntil(() -> suggestions.getAdapter().getCount() == 3);
        suggestions.getAdapter().getView(1, null, suggestions).performClick();
        ListView found = view.findViewById(android.R.id.list);
        idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 1);
        View row = found.getAdapter().getView(1, null, found);
        // A DOWN at time 0 and an UP at time 10, both at (1,1), form a tap on the result row.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // The tap must start a DetailActivity. That started intent is the next one pending on the
        // main activity.
        assertEquals(DetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The episode opens on its broadcast.
        assertTrue(String.valueOf(ChangeEventsManager.getInstance().getDetailObject()).startsWith("nl.v-m.epg.bc:ned1-"));
    }

    /** A search made on the search page shows in that page's history suggestions. */
    @Test
    public void aSearchJoinsThePagesHistory() throws InterruptedException {
        ContentManager.getInstance().status = ContentManager.ManagerStatus.NOTREADY;
        VertigoActivityTabhost main = Robolectric.buildActivity(VertigoActivityTabhost.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.splashView).getVisibility() == View.GONE);
        View view = openSearch(main, "tvguidevu://panel/search/Noorderlicht");
        ListView results = view.findViewById(android.R.id.list);
        idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);

        ListView suggestions = view.findViewById(R.id.suggest_list);
        ((TextView) view.findViewById(R.id.search_terms)).setText("noo");
        idleUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 4);
        assertEquals("Noorderlicht", suggestions.getAdapter().getItem(3));
    }

    /** Without access, a series' row shows the premium glance, and the next row's tap opens its detail. */
    @Test
    public void seriesRowAsksForPremiumAndTapsGoOn() throws Exception {
        // The tab host is built through ProviderJobsTest.start with false, the case this test
        // describes as having no access.
        VertigoActivityTabhost main = ProviderJobsTest.start(false);
        ListView found = openSearch(main, "tvguidevu://panel/search/Polder").findViewById(android.R.id.list);
        idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 1);
        // The first result must be a series for the premium glance check below.
        assertTrue(((VMCollectableDetail) found.getAdapter().getItem(0)).isSeries());
        // Drains every pending started intent, so the later nextStarted sees only the intent from
        // the second tap.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        FavoritesJobsTest.touch(found.getAdapter().getView(0, null, found));
        // After the tap on the series row, the launched GlanceViewActivity must hold
        // BoardingFeatureAccess as its first fragment.
        GlanceViewActivity glance = ScreenTestSupport.launch(GlanceViewActivity.class);
        assertTrue(glance.getSupportFragmentManager().getFragments().get(0) instanceof BoardingFeatureAccess);

        // Row 1 is a second result, and tapping it must still start a DetailActivity.
        FavoritesJobsTest.touch(found.getAdapter().getView(1, null, found));
        assertEquals(DetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
