/*
 * Creates tile views and tile strips in an activity from ViewsTestSupport and fills them from
 * inline JSON. It checks which tile class is chosen, the texts in order, and what a tap opens
 * through ui.opened and ui.openedType. assertTile combines the class, text and tap checks for
 * tiles that open a collectable. Tiles that open something else, a feed or an on-demand provider,
 * are checked by hand. Broadcast times are built from the current time in seconds, so the expected
 * start text is formatted from the same value.
 */
package nl.melveza.android.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.vertigo.favorites.VMMyFeedDetailFragment;
import nl.melveza.android.gui.VMBroadcastTileView;
import nl.melveza.android.gui.VMEpisodeTileView;
import nl.melveza.android.gui.VMFollowingTileView;
import nl.melveza.android.gui.VMNewsTileView;
import nl.melveza.android.gui.VMOnDemandTileView;
import nl.melveza.android.gui.VMSeriesTileView;
import nl.melveza.android.gui.VMSingleBroadcastTileView;
import nl.melveza.android.mgr.ChangeEventsManager.DetailType;
import nl.melveza.android.views.detail.panels.FavoriteStrip;
import nl.melveza.android.views.detail.panels.VMDetailStrip;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.ellano.EllaNoApp;

/** The tiles show the item they are given and open what their code names when tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class TilesTest {

    /**
     * A new support object per test instance. Its activity is torn down in stop.
     */
    private final ViewsTestSupport ui = new ViewsTestSupport();

    @After
    public void stop() {
        ui.stop();
    }

    /** A program on Nederland 1 that starts in ten minutes. */
    private static String program(long now) {
        // The program's broadcast runs from now + 600 to now + 1200 seconds, that is from ten to
        // twenty minutes ahead.
        return "{\"id\":\"nl.v-m.epg.pg:11\",\"title\":\"Journaal\",\"tag_codes\":[\"gnews\"],\"broadcasts\":[{\"id\":\"ned1-1\",\"channel_id\":\"ned1\","
                + "\"period\":{\"start\":" + (now + 600) + ",\"end\":" + (now + 1200) + "}}]}";
    }

    /**
     * Checks the tile's exact class and its texts in order. It then taps the tile and expects a
     * COLLECTABLE detail opened with the given id.
     */
    private void assertTile(View tile, Class<?> type, String opened, String... texts) {
        assertEquals(type, tile.getClass());
        assertEquals(Arrays.asList(texts), ViewsTestSupport.texts(tile));
        ViewsTestSupport.tap(tile);
        assertEquals(DetailType.COLLECTABLE, ui.openedType);
        assertEquals(opened, String.valueOf(ui.opened));
    }

    /** The logos a series tile shows of the channels its series is on. */
    private static int channelLogos(ViewGroup tile) {
        // Looks for the tile's VMPlatformScrollView and counts the children of its first child. A
        // tile without one gives 0.
        for (int i = 0; i < tile.getChildCount(); i++) {
            if (tile.getChildAt(i) instanceof VMPlatformScrollView) {
                return ((ViewGroup) ((ViewGroup) tile.getChildAt(i)).getChildAt(0)).getChildCount();
            }
        }
        return 0;
    }

    /** Broadcast, news, series and episode tiles: the strip picks each by its item and the tile opens that item. */
    @Test
    public void stripTilesShowAndOpenTheirItems() throws Exception {
        Activity main = ui.start();
        long now = System.currentTimeMillis() / 1000;
        VMDetailStrip strip = new VMDetailStrip(main);
        // One collection with four items of different kinds. The strip picks a tile class for
        // each.
        strip.updateFromCollection(VMCollectableCollection.fromJson(new JSONObject("{\"title\":\"Meer\",\"collectables\":["
                + "{\"id\":\"nl.v-m.editorial.article:2001\",\"title\":\"Drie films\",\"subtitle\":\"Onze keuze\","
                + "\"settings\":[{\"id\":1,\"key\":\"access_level\",\"type\":\"string\",\"value\":\"free\"}]},"
                + program(now) + ","
                + "{\"id\":\"nl.v-m.sdb.series:100\",\"title\":\"De Polder\",\"broadcast_channel_ids\":[\"ned1\",\"ned2\"],\"video_platform_codes\":[\"npo\"]},"
                + "{\"id\":\"nl.v-m.sdb.season:110\",\"title\":\"Seizoen 1\"}]}")), true);
        // The scroller's first child is the row that holds one tile per item, in JSON order.
        ViewGroup row = (ViewGroup) ((ViewGroup) strip.findViewById(R.id.detail_scroller)).getChildAt(0);

        // The strip's title comes first, upper-cased.
        assertEquals("MEER", ViewsTestSupport.texts(strip).get(0));
        // The article with a subtitle gets a news tile, which shows its title and subtitle.
        assertTile(row.getChildAt(0), VMNewsTileView.class, "nl.v-m.editorial.article:2001", "Drie films", "Onze keuze");
        // The expected start text is formatted from the same now + 600 that the JSON carries.
        String start = Util.formatTime(now + 600);
        // The tag code gnews shows as Nieuws, between the title and the start time.
        assertTile(row.getChildAt(1), VMBroadcastTileView.class, "nl.v-m.epg.pg:11", "Journaal", "Nieuws", start);
        // The series lists two broadcast channel ids, so its tile shows two channel logos.
        assertEquals(2, channelLogos((ViewGroup) row.getChildAt(2)));
        assertTile(row.getChildAt(2), VMSeriesTileView.class, "nl.v-m.sdb.series:100", "De Polder", "Serie");
        // The season gets an episode tile, which shows the type label Seizoen.
        assertTile(row.getChildAt(3), VMEpisodeTileView.class, "nl.v-m.sdb.season:110", "Seizoen 1", "Seizoen");
    }

    /** The single broadcast tile shows the title and where and when the program is on. */
    @Test
    public void singleBroadcastTileShowsChannelAndTime() throws Exception {
        Activity main = ui.start();
        long now = System.currentTimeMillis() / 1000;
        VMSingleBroadcastTileView tile = new VMSingleBroadcastTileView(main);
        tile.updateFromCollectable(ViewsTestSupport.collectable(program(now)));

        // The single broadcast tile shows only the title and the start time, and it opens the
        // program's id.
        assertTile(tile, VMSingleBroadcastTileView.class, "nl.v-m.epg.pg:11", "Journaal", Util.formatTime(now + 600));
    }

    /** A followed program's tile opens its feed; in remove mode a tap opens nothing. */
    @Test
    public void followingTileOpensTheFeed() throws Exception {
        Activity main = ui.start();
        FavoriteStrip strip = new FavoriteStrip(main);
        List<VMCollectable> items = new ArrayList<>();
        items.add(ViewsTestSupport.collectable("{\"id\":\"nl.v-m.sdb.episode:101\",\"title\":\"Storm\",\"top_series_id\":\"nl.v-m.sdb.series:100\","
                + "\"series\":{\"id\":\"nl.v-m.sdb.series:100\",\"title\":\"De Polder\"}}"));
        // The strip gets its own copy of the list.
        assertTrue(strip.updateForCollectables(new ArrayList<>(items)));
        // The first tile of the strip's row. Its class must be VMFollowingTileView, and it shows
        // the series title rather than the episode title.
        View tile = ((ViewGroup) ((ViewGroup) strip.findViewById(R.id.detail_scroller)).getChildAt(0)).getChildAt(0);
        assertTrue(tile instanceof VMFollowingTileView);
        assertEquals(Arrays.asList("De Polder"), ViewsTestSupport.texts(tile));

        ViewsTestSupport.tap(tile);
        // Tapping the tile opens a MY_FEED_DETAIL whose FeedData carries the series title and an
        // array with the series id.
        assertEquals(DetailType.MY_FEED_DETAIL, ui.openedType);
        VMMyFeedDetailFragment.FeedData feed = (VMMyFeedDetailFragment.FeedData) ui.opened;
        assertEquals("De Polder", feed.title);
        assertArrayEquals(new String[] {"nl.v-m.sdb.series:100"}, feed.collectables);

        // opened is cleared so that the next assertion sees only what the second tap opens.
        ui.opened = null;
        // Tile mode 2 is the remove mode, in which a tap opens nothing.
        strip.updateForTileMode(2);
        ViewsTestSupport.tap(tile);
        assertNull(ui.opened);
    }

    /** An on-demand provider's tile shows the provider's logo and opens the provider's page. */
    @Test
    public void onDemandTileOpensItsProvider() throws Exception {
        Activity main = ui.start();
        VMOnDemandTileView tile = new VMOnDemandTileView(main, "npo", "NPO");
        tile.updateFromCollectable(ViewsTestSupport.collectable("{\"id\":\"nl.v-m.fdb.movie:7501\",\"title\":\"De Lange Weg\"}"));
        // The logo is the first child of the tile's second child.
        ImageView logo = (ImageView) ((ViewGroup) tile.getChildAt(1)).getChildAt(0);
        // The drawable must be created from the icon resource of the platform's code.
        assertEquals(VMPlatform.fromCode("npo").iconRes, shadowOf(logo.getDrawable()).getCreatedFromResId());

        ViewsTestSupport.tap(tile);
        assertEquals(DetailType.ONDEMAND_PROVIDER, ui.openedType);
        // The tap opens an ONDEMAND_PROVIDER detail whose target is the provider's code, not the
        // film's id.
        assertEquals("npo", ui.opened);
    }
}
