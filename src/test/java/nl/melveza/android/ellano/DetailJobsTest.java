package nl.melveza.android.ellano;

import static nl.melveza.android.ellano.ScreenTestSupport.idleUntil;
import static nl.melveza.android.ellano.ScreenTestSupport.startContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.view.TabLikeNavigationGroup;
import nl.mirofen.android.lib.view.VMImageViewWithPlayButton;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.detail.VMDetailFragment;
import nl.melveza.android.ellano.vertigo.search.GenreResultFragment;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import stubs.content.ContentServer;

/** The detail page's jobs, each from a detail opened on the main screen. */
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

    /** Where to watch lists the program's broadcasts of this week, each with its watch buttons. */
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

    /** The control bar's share button sends the program's link through the share chooser. */
    @Test
    public void shareSendsTheLink() throws InterruptedException {
        DetailActivity detail = openDetail("nl.v-m.sdb.episode:101");
        page(detail);
        // The share button shows its art at the size it is laid out for (it drew an 8 px speck).
        ImageView share = detail.findViewById(R.id.clDetailHeartButton);
        assertEquals(share.getWidth(), share.getDrawable().getIntrinsicWidth());
        share.performClick();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, (send == null ? chooser : send).getAction());
    }

    /** An episode's page shows its header image, description, director, facts, review and trivia; an article its paragraphs, link and related item. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageShowsWhatTheItemHolds() throws InterruptedException {
        DetailActivity episode = openDetail("nl.v-m.sdb.episode:101");
        page(episode);
        VMImageViewWithPlayButton header = episode.findViewById(R.id.image_view);
        idleUntil(() -> header.getHeight() > 0 && header.imageView.getHierarchy().hasImage());
        List<String> texts = texts(episode.findViewById(R.id.child_container), new ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Een storm raast over het land.", "Pieter Bakker", "Nederland",
                "De storm is prachtig in beeld gebracht.", "De storm werd opgenomen in een windtunnel.")));

        DetailActivity article = openDetail("nl.v-m.editorial.article:2002");
        idleUntil(() -> texts(article.findViewById(R.id.flex_detail_view), new ArrayList<>()).containsAll(Arrays.asList(
                "De Polder keert terug met een nieuw seizoen.", "De eerste aflevering begint met een storm.", "Lees verder", "Aflevering 1: Storm")));
        // The article begins below the control bar's close button, once the page has laid out again.
        article.findViewById(R.id.child_container).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        int[] close = new int[2];
        int[] first = new int[2];
        article.findViewById(R.id.clDetailCloseButton).getLocationOnScreen(close);
        article.findViewById(R.id.flex_detail_view).getLocationOnScreen(first);
        assertTrue(first[1] >= close[1] + article.findViewById(R.id.clDetailCloseButton).getHeight());
    }

    /** A person label opens the person's page with the name and role; the control bar's close goes back. */
    @Test
    public void personLabelOpensThePersonsPage() throws InterruptedException {
        DetailActivity detail = openDetail("nl.v-m.sdb.episode:101");
        Fragment episode = page(detail);
        ViewGroup labels = (ViewGroup) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.cast_panel)).getChildAt(0)).getChildAt(2);
        labels.getChildAt(0).performClick();
        idleUntil(() -> ScreenTestSupport.page(detail) != episode && ScreenTestSupport.page(detail).getView() != null
                && texts(ScreenTestSupport.page(detail).getView(), new ArrayList<>()).containsAll(Arrays.asList("ANNA DE VRIES", "ACTEUR")));

        // The control bar floats in the page's frame, beside the page's own view.
        ((View) ScreenTestSupport.page(detail).getView().getParent()).findViewById(R.id.clDetailCloseButton).performClick();
        idleUntil(() -> ScreenTestSupport.page(detail) == episode);
    }

    /** The texts of the shown text views below the view, in order. */
    private static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) return into;
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** A genre label of the detail opens that genre's programs on the detail stack; each filter tab lists those of its kind. */
    @Test
    public void genreLabelOpensTheGenre() throws InterruptedException {
        DetailActivity detail = openDetail("nl.v-m.sdb.episode:101");
        page(detail);
        ViewGroup labels = (ViewGroup) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.genre_panel)).getChildAt(0)).getChildAt(2);
        labels.getChildAt(0).performClick();
        idleUntil(() -> has(detail, GenreResultFragment.class));

        View genre = ScreenTestSupport.page(detail).getView();
        ListView results = genre.findViewById(android.R.id.list);
        idleUntil(() -> titles(results).contains("De Polder|") && titles(results).contains("Noorderlicht|"));
        // The genre's programs show in rows below the filter tabs, the tabs below the title bar, whose title shows whole.
        idleUntil(() -> results.getChildCount() > 1);
        View titleBar = genre.findViewById(R.id.titlebar);
        assertTrue(titleBar.getHeight() > 0 && genre.findViewById(R.id.page_indicator).getTop() >= titleBar.getBottom());
        ArrayList<View> titles = new ArrayList<>();
        genre.findViewsWithText(titles, "ALLES OVER DRAMA", View.FIND_VIEWS_WITH_TEXT);
        for (View title : titles) {
            assertTrue(title.getHeight() >= ((TextView) title).getLayout().getHeight());
        }
        // The films tab.
        ((TabLikeNavigationGroup) genre.findViewById(R.id.page_indicator)).setSelectedTab(1, true);
        idleUntil(() -> titles(results).contains("Noorderlicht|") && !titles(results).contains("De Polder|"));
    }

    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof VMCollectableDetail) titles.append(((VMCollectableDetail) item).title).append('|');
        }
        return titles.toString();
    }

    private static boolean has(DetailActivity detail, Class<?> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return true;
        }
        return false;
    }
}
