/*
 * Creates single detail panels inside an activity started by ViewsTestSupport and fills each with
 * a collectable parsed from inline JSON. It then checks the texts the panel shows and what a click
 * or tap opens. ViewsTestSupport records the last opened target in ui.opened and its kind in
 * ui.openedType, and the assertions read these after an interaction. Most panels are filled
 * through updateFromCollectable by the shown helper. The flexible article view instead builds one
 * child panel per element. Views that need a window are added to the activity's content view, and
 * the main looper is idled before they are read.
 */
package nl.melveza.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.JWPlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.content.CollectableRef;
import collectable.CollectablePanel;
import nl.melveza.android.ellano.R;
import nl.melveza.android.mgr.ChangeEventsManager.DetailType;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.views.VMTristateView.VMTristateState;
import nl.melveza.android.views.detail.panels.MissedAndLiveInnerView;
import nl.melveza.android.views.detail.panels.VMAboutPanel;
import nl.melveza.android.views.detail.panels.VMAlineaPanel;
import nl.melveza.android.views.detail.panels.VMBroadcastView;
import nl.melveza.android.views.detail.panels.VMCollectionsPanel;
import nl.melveza.android.views.detail.panels.VMGalleryStrip;
import nl.melveza.android.views.detail.panels.VMGiveAwayStrip;
import nl.melveza.android.views.detail.panels.VMLinkPanel;
import nl.melveza.android.views.detail.panels.VMMissedAndLivePanel;
import nl.melveza.android.views.detail.panels.VMMoreList;
import nl.melveza.android.views.detail.panels.VMPollButtonStrip;
import nl.melveza.android.views.detail.panels.VMRelatedCollectionsPanel;
import nl.melveza.android.views.detail.panels.VMReviewPanel;
import nl.melveza.android.views.detail.panels.VMSeasonPanel;
import nl.melveza.android.views.detail.panels.VMSeriesPanel;
import nl.melveza.android.views.detail.panels.VMTopicsPanel;
import nl.melveza.android.views.detail.panels.VMTriviaPanel;
import nl.melveza.android.views.detail.panels.horizontal.VMCastPanel;
import nl.melveza.android.views.detail.panels.horizontal.VMFactsPanel;
import nl.melveza.android.views.detail.panels.horizontal.VMGenrePanel;
import nl.melveza.android.views.social.VMInstagramView;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.ellano.EllaNoApp;

/** The detail panels show the parts of the collectable they are given, and taps open what the panel names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class DetailPanelsTest {

    /**
     * A new support object per test instance. The activity it starts is torn down in stop after
     * each test.
     */
    private final ViewsTestSupport ui = new ViewsTestSupport();

    @After
    public void stop() {
        ui.stop();
    }

    /** Fills the panel as the detail page fills its panels; it must show itself. */
    private static List<String> shown(View panel, VMCollectable item) {
        // updateFromCollectable returns true only when the panel found something to show. A false
        // result here fails the test before any text is checked.
        assertTrue(((CollectablePanel) panel).updateFromCollectable(item));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Several tests compare this list with assertEquals, so the order of the texts matters,
        // not only their presence.
        return ViewsTestSupport.texts(panel);
    }

    /** Text, people, facts, genres, review and trivia of a film; a name opens that person. */
    @Test
    public void filmPanelsShowTheirParts() throws Exception {
        Activity main = ui.start();
        VMCollectable film = ViewsTestSupport.collectable("{\"id\":\"nl.v-m.fdb.movie:501\",\"title\":\"De Lange Weg\","
                + "\"description\":{\"title\":\"Over de film\",\"text\":\"Twee broers rijden door Europa.\"},"
                + "\"review\":{\"title\":\"Recensie\",\"text\":\"Mooi gefilmd.\",\"rating\":4},"
                + "\"trivias\":[{\"text\":\"Opgenomen in 1997.\"},{\"text\":\"Zonder script.\"}],"
                + "\"info\":{\"production_country\":\"NL\",\"actors\":[{\"id\":\"nl.v-m.person:601\",\"name\":\"Anna de Vries\"}]},"
                + "\"tag_codes\":[\"gdrama\"]}");

        // Section titles appear upper-cased, so the title in the JSON turns into OVER DE FILM.
        assertEquals(Arrays.asList("OVER DE FILM", "Twee broers rijden door Europa."), shown(new VMAboutPanel(main), film));
        assertTrue(shown(new VMFactsPanel(main), film).contains("NL"));
        // The tag code gdrama is shown by its display name, Drama, not by the code.
        assertTrue(shown(new VMGenrePanel(main), film).contains("Drama"));
        List<String> review = shown(new VMReviewPanel(main), film);
        assertTrue(review.toString(), review.contains("RECENSIE") && review.contains("Mooi gefilmd."));
        VMTriviaPanel trivia = new VMTriviaPanel(main);
        // The trivia panel is filled through updateFromContentItem, so the collectable is cast to
        // VMContentItem. Both trivia texts must appear.
        assertTrue(trivia.updateFromContentItem((VMContentItem) film));
        assertTrue(ViewsTestSupport.texts(trivia).containsAll(Arrays.asList("Opgenomen in 1997.", "Zonder script.")));

        VMCastPanel cast = new VMCastPanel(main);
        assertTrue(shown(cast, film).contains("Anna de Vries"));
        // Each person in the cast panel is tagged with its id, so the test finds the actor's view
        // by that id and clicks it. The click opens a PERSON detail whose CollectableRef carries
        // the name.
        cast.findViewWithTag("nl.v-m.person:601").performClick();
        assertEquals(DetailType.PERSON, ui.openedType);
        assertEquals("Anna de Vries", ((CollectableRef) ui.opened).name);
    }

    /** Related collections: a list and a strip of tiles, each tile showing and opening its item. */
    @Test
    public void relatedCollectionsShowAndOpenTheirItems() throws Exception {
        Activity main = ui.start();
        VMCollectable film = ViewsTestSupport.collectable("{\"id\":\"nl.v-m.fdb.movie:501\",\"title\":\"De Lange Weg\",\"related_collectable_collections\":["
                + "{\"title\":\"Ook leuk\",\"style\":\"list\",\"collectables\":[{\"id\":\"nl.v-m.fdb.movie:502\",\"title\":\"Noorderlicht\"}]},"
                + "{\"title\":\"Meer films\",\"style\":\"strip\",\"collectables\":[{\"id\":\"nl.v-m.fdb.movie:503\",\"title\":\"Stadspark\"}]}]}");
        VMRelatedCollectionsPanel related = new VMRelatedCollectionsPanel(main);
        // The film carries two related collections, a list style and a strip style. Both must
        // show.
        List<String> texts = shown(related, film);

        // Besides the titles and item names, the tiles show the type label Film.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("OOK LEUK", "Noorderlicht", "MEER FILMS", "Stadspark", "Film")));
        ((View) related.findViewById(R.id.vm_tileview_suggestion).getParent()).performClick();
        assertEquals("nl.v-m.fdb.movie:502", ui.opened);
    }

    /** A series' seasons, episodes and topics, and an episode's series; an entry of the seasons opens it. */
    @Test
    public void seriesPanelsShowSeasonsEpisodesAndTopics() throws Exception {
        Activity main = ui.start();
        VMCollectable series = ViewsTestSupport.collectable("{\"id\":\"nl.v-m.sdb.series:100\",\"title\":\"De Polder\","
                + "\"topics\":{\"title\":\"Onderwerpen\",\"topics\":[{\"position\":1,\"title\":\"Boeren\",\"text\":\"Het boerenleven\"}]},"
                + "\"subseries\":{\"title\":\"Seizoenen\",\"collectables\":[{\"id\":\"nl.v-m.sdb.production:120\",\"title\":\"Seizoen 1\",\"collectable_count\":2}]},"
                + "\"collectable_collections\":[{\"title\":\"Afleveringen\",\"style\":\"strip\",\"collectables\":[{\"id\":\"nl.v-m.sdb.episode:101\",\"title\":\"De Polder\",\"subtitle\":\"Storm\"}]}]}");

        // The collections panel shows the collection title upper-cased and then each episode's
        // title and subtitle.
        assertEquals(Arrays.asList("AFLEVERINGEN", "De Polder", "Storm"), shown(new VMCollectionsPanel(main), series));
        assertEquals(Arrays.asList("ONDERWERPEN", "Boeren", "Het boerenleven"), shown(new VMTopicsPanel(main), series));
        VMCollectable episode = ViewsTestSupport.collectable("{\"id\":\"nl.v-m.sdb.episode:7101\",\"title\":\"Storm\","
                + "\"series\":{\"id\":\"nl.v-m.sdb.series:100\",\"title\":\"De Polder\"}}");
        // An episode's series panel shows the series title and the type label Serie.
        assertEquals(Arrays.asList("De Polder", "Serie"), shown(new VMSeriesPanel(main), episode));
        VMSeasonPanel seasons = new VMSeasonPanel(main);
        // The season's collectable_count of 2 becomes the text 2 afleveringen.
        assertEquals(Arrays.asList("SEIZOENEN", "Seizoen 1", "2 afleveringen"), shown(seasons, series));
        // The parent of the platforms view is the season's tappable row. ui.opened is read through
        // String.valueOf because the opened object need not be a String.
        ViewsTestSupport.tap((View) seasons.findViewById(R.id.vm_platforms).getParent());
        assertEquals("nl.v-m.sdb.production:120", String.valueOf(ui.opened));
    }

    /** Poll, giveaway, link and gallery strips of an article; a photo opens the gallery at that photo. */
    @Test
    public void editorialStripsShowPollGiveawayAndLink() throws Exception {
        Activity main = ui.start();
        VMCollectable article = ViewsTestSupport.collectable("{\"id\":\"nl.v-m.editorial.text-poll:3001\",\"title\":\"Wie wint?\","
                + "\"polls\":[{\"title\":\"Anna\",\"return_code\":\"a\",\"percentage\":0.25},{\"title\":\"Piet\",\"return_code\":\"p\",\"percentage\":0.75}],"
                + "\"link\":{\"title\":\"Meer weten\",\"caption\":\"Lees verder\",\"url\":\"https://www.example.com/x\",\"link_text\":\"Open\"},"
                + "\"giveaway\":{\"return_code\":\"g\",\"previous_winners\":\"Jan en Kees\"},"
                + "\"media\":[{\"uri\":\"img/a.png\",\"title\":\"Foto 1\"},{\"uri\":\"img/b.png\",\"title\":\"Foto 2\"}]}");

        assertTrue(shown(new VMPollButtonStrip(main), article).containsAll(Arrays.asList("Anna", "Piet")));
        // Only the previous winners' text of the giveaway is checked.
        assertTrue(shown(new VMGiveAwayStrip(main), article).contains("Jan en Kees"));
        VMLinkPanel link = new VMLinkPanel(main);
        // The link panel shows the title upper-cased, then the caption and the link text. The URL
        // itself is not shown.
        assertEquals(Arrays.asList("MEER WETEN", "Lees verder", "Open"), shown(link, article));

        VMGalleryStrip gallery = new VMGalleryStrip(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(gallery);
        Object[] opened = new Object[2];
        // The listener stores the parent collectable and the position it is called with, for the
        // checks below.
        gallery.setGalleryListener((parent, position, section, user) -> { opened[0] = parent; opened[1] = position; });
        shown(gallery, article);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroller's first child holds one view per media entry, so two entries give two
        // children.
        ViewGroup photos = (ViewGroup) ((ViewGroup) gallery.findViewById(R.id.detail_scroller)).getChildAt(0);
        assertEquals(2, photos.getChildCount());
        // Clicking the second photo reports position 1, because positions count from zero.
        photos.getChildAt(1).performClick();
        assertSame(article, opened[0]);
        assertEquals(1, opened[1]);
    }

    /** An article's flexible elements each become their panel (text, link, related item, topic, social embed); the related item and the link open. */
    @Test
    public void flexibleArticleBuildsItsPanels() throws Exception {
        Activity main = ui.start();
        VMCollectable article = ViewsTestSupport.collectable("{\"id\":\"nl.v-m.editorial.article:7201\",\"title\":\"De storm\",\"flexible_elements\":["
                + "{\"position\":1,\"alinea\":{\"title\":\"Het begin\",\"text\":\"Een storm raast over het land.\"}},"
                + "{\"position\":2,\"link\":{\"title\":\"Meer weten\",\"caption\":\"Lees verder\",\"url\":\"https://www.example.com/x\",\"link_text\":\"Open\"}},"
                + "{\"position\":3,\"related_collectable\":{\"id\":\"nl.v-m.fdb.movie:7502\",\"title\":\"Noorderlicht\"}},"
                + "{\"position\":4,\"topic\":{\"position\":1,\"title\":\"Boeren\",\"text\":\"Het boerenleven\"}},"
                + "{\"position\":5,\"social\":{\"social_type\":\"instagram\",\"social_uri\":\"abc\"}}]}");
        // The flexible view is attached before populate, and the looper is idled afterwards, so
        // that posted work such as the embed load has run.
        VMFlexibleDetailView flexible = new VMFlexibleDetailView(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(flexible);
        assertTrue(flexible.populate((VMCollectableDetail) article, null, 1080));
        shadowOf(Looper.getMainLooper()).idle();

        List<Class<?>> panels = new ArrayList<>();
        for (int i = 0; i < flexible.getChildCount(); i++) {
            panels.add(flexible.getChildAt(i).getClass());
        }
        // One child per flexible element in position order. A related collectable becomes a
        // VMMoreList, a topic a VMTopicView, and the social element a VMInstagramView.
        assertEquals(Arrays.asList(VMAlineaPanel.class, VMLinkPanel.class, VMMoreList.class, VMTopicView.class, VMInstagramView.class), panels);
        // The social embed adds no text, so the list ends with the topic's title and text.
        assertEquals(Arrays.asList("HET BEGIN", "Een storm raast over het land.", "MEER WETEN", "Lees verder", "Open", "Noorderlicht",
                "Boeren", "Het boerenleven"), ViewsTestSupport.texts(flexible));
        // The social_uri value abc is placed into the Instagram embed URL that the WebView loads.
        assertEquals("https://www.instagram.com/p/abc/embed", shadowOf((WebView) flexible.getChildAt(4)).getLastLoadedUrl());

        // Tapping the related item's tile opens its id.
        ViewsTestSupport.tap(flexible.findViewById(R.id.tile_view));
        assertEquals("nl.v-m.fdb.movie:7502", String.valueOf(ui.opened));
        // The link button starts an ACTION_VIEW intent for the link's URL. It is read from the
        // activity's started intents once the looper has idled.
        flexible.findViewById(R.id.vm_section_link_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/x", web.getDataString());
    }

    /** An article's JW video that its player put into fullscreen leaves fullscreen on back, and the back press is used up. */
    @Test
    public void backTakesAnArticlesJwVideoOutOfFullscreen() throws Exception {
        Activity main = ui.start();
        VMCollectable article = ViewsTestSupport.collectable("{\"id\":\"nl.v-m.editorial.article:7202\",\"title\":\"Clip\",\"flexible_elements\":["
                + "{\"position\":1,\"image\":{\"uri\":\"img/polder.png\",\"vt\":\"jw\",\"vuri\":\"clip-1\"}}]}");
        VMFlexibleDetailView flexible = new VMFlexibleDetailView(main);
        // The view is given the activity and an empty detail callback before populate, as the
        // video element uses them.
        flexible.setActivity(main, null);
        flexible.setDetailFragmentCallback(() -> { });
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(flexible);
        assertTrue(flexible.populate((VMCollectableDetail) article, null, 1080));
        // The image element with vt jw becomes the first child. Clicking it adds the JW player
        // view as that child's last child.
        ViewGroup video = (ViewGroup) flexible.getChildAt(0);
        video.performClick();
        JWPlayerView jw = (JWPlayerView) video.getChildAt(video.getChildCount() - 1);
        // This puts the player into fullscreen as the player itself would do.
        jw.setFullscreen(true, true);

        // hasPlayingVideo reports a playing video, and the next line checks that the same call has
        // taken the player out of fullscreen.
        assertTrue(flexible.hasPlayingVideo());
        assertFalse(jw.getFullscreen());
    }

    /** Missed and live offers the film's video on its platform; playing it needs the platform's access level. */
    @Test
    public void missedAndLiveOffersThePlatformsVideo() throws Exception {
        Activity main = ui.start();
        VMCollectable film = ViewsTestSupport.collectable("{\"id\":\"nl.v-m.fdb.movie:7501\",\"title\":\"De Lange Weg\",\"video_platform_codes\":[\"npo\"],"
                + "\"videos\":[{\"platform_code\":\"npo\",\"uri\":\"http://127.0.0.1/v.mp4\"}]}");
        VMMissedAndLivePanel panel = new VMMissedAndLivePanel(main);
        assertTrue(panel.updateFromCollectable(film));
        // The panel's first touchable is the entry for the film's only platform. It carries that
        // platform's code and the film's title.
        MissedAndLiveInnerView.MissedAndLiveEntry entry = (MissedAndLiveInnerView.MissedAndLiveEntry) panel.getTouchables().get(0);
        assertEquals("npo", entry.platformCode);
        assertEquals("De Lange Weg", entry.programName);

        List<Object> played = new ArrayList<>();
        // The listener records the data of any video that is played.
        ChangeEventsManager.ExternalVideoListener player = (data, type) -> played.add(data);
        ChangeEventsManager.getInstance().addExternalVideoListener(player);
        entry.performClick();
        // After the click, no external video reached the listener.
        assertTrue(played.isEmpty());
    }

    /** A programme's missed-and-live entry plays the platform's programme URL. */
    @Test
    public void missedAndLivePlaysAProgrammesProgramUrl() throws Exception {
        Activity main = ui.start();
        VMCollectable programme = ViewsTestSupport.collectable("{\"id\":\"nl.v-m.epg.pg:801\",\"title\":\"Weerbericht\",\"video_platform_codes\":[\"npo\"],"
                + "\"videos\":[{\"platform_code\":\"npo\",\"uri\":\"weer\"}]}");
        VMMissedAndLivePanel panel = new VMMissedAndLivePanel(main);
        assertTrue(panel.updateFromCollectable(programme));
        // For a programme, the video's uri is not played as it is. The entry's videoUrl is the
        // platform's programme URL with weer at the end.
        assertEquals("https://www.npo.example/programma/weer", ((MissedAndLiveInnerView.MissedAndLiveEntry) panel.getTouchables().get(0)).videoUrl);
    }

    /** A broadcast that has ended offers no reminder: its action buttons are blanked. */
    @Test
    public void broadcastThatHasEndedOffersNoReminder() throws Exception {
        Activity main = ui.start();
        // Broadcast periods are in seconds, so the current time is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // The broadcast ran from two hours ago until one hour ago, so it has ended.
        VMContentItem film = (VMContentItem) ViewsTestSupport.collectable("{\"id\":\"nl.v-m.fdb.movie:501\",\"title\":\"De Lange Weg\",\"broadcasts\":[{\"id\":\"ned1-1\","
                + "\"channel_id\":\"ned1\",\"period\":{\"start\":" + (now - 7200) + ",\"end\":" + (now - 3600) + "}}]}");
        VMBroadcastView row = new VMBroadcastView(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(row);
        assertTrue(row.updateFromBroadcastElement(film.broadcasts[0]));
        shadowOf(Looper.getMainLooper()).idle();
        // The action buttons are a private field, so the state is read by reflection. It must be
        // BLANK.
        assertEquals(VMTristateState.BLANK, ReflectionHelpers.getField(ReflectionHelpers.getField(row, "mActionButtons"), "state"));
    }
}
