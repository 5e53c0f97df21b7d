package nl.melveza.android.gui.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.content.PlacementElement;
import channels.ChannelRepository;
import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.R;
import nl.melveza.android.gui.slider.VMTimeSliderButtonOverlay;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.RequestManager;

/**
 * The schedule grid shows a row per channel and answers taps on its channels, its time bar and the
 * time slider's day buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GridViewRendererTest {

    private String channelClicked = null;
    private boolean nowClicked = false;

    @Test
    public void tapsOnAChannelTheTimeBarAndTheDayButtonsReachTheirListeners() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GridViewRenderer renderer = gridOfTwoChannels(context);
        renderer.setChannelClickListener(channelId -> channelClicked = channelId);
        renderer.setNowClickListener(() -> nowClicked = true);
        renderer.resizeGrid(800, 600);
        assertTrue(renderer.totalWidth > renderer.viewWidth);

        int barHeight = context.getResources().getDimensionPixelSize(2131165741);
        int rowHeight = Util.dpToPx(context, 56f);
        assertTrue(renderer.onTap(10, barHeight + rowHeight + rowHeight / 2));
        assertEquals("rtl4", channelClicked);

        // A tap on the time bar takes the grid to now: the middle of the programme area.
        assertTrue(renderer.onTap(400, barHeight / 2));
        assertTrue(nowClicked);
        long centre = renderer.getCurrentTimeMillis() / 1000L;
        assertTrue(Math.abs(centre - System.currentTimeMillis() / 1000L) < 120);

        // The time slider's forward button moves the grid a day on.
        VMTimeSliderButtonOverlay overlay = new VMTimeSliderButtonOverlay(context);
        renderer.setTimeSliderOverlay(overlay);
        overlay.findViewById(R.id.forward).performClick();
        assertTrue(Math.abs(renderer.getCurrentTimeMillis() / 1000L - centre - 86400L) < 120);
    }

    /** The banner row above the channels opens its placement; the empty space below the last row does not. */
    @Test
    public void onlyATapOnTheBannerRowOpensTheBanner() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GridViewRenderer renderer = gridOfTwoChannels(context);
        List<PlacementElement> opened = new ArrayList<>();
        renderer.setGridItemListener(new GridViewRenderer.GridItemListener() {
            @Override public void onGridItemClicked(GridViewRenderer.GridItem item) { }
            @Override public void onGridBannerClicked(PlacementElement placement) { opened.add(placement); }
            @Override public void onGridBannerExternalClicked(String url) { }
        });
        renderer.resizeGrid(800, 600);
        PlacementElement banner = new PlacementElement(new JSONObject());
        renderer.setBanner(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), banner);

        int barHeight = context.getResources().getDimensionPixelSize(2131165741);
        int rowHeight = Util.dpToPx(context, 56f);
        assertTrue(renderer.onTap(400, barHeight + rowHeight / 2));
        assertEquals(Arrays.asList(banner), opened);

        // Below the banner row and the two channel rows the grid is empty.
        assertFalse(renderer.onTap(400, barHeight + 3 * rowHeight + rowHeight / 2));
        assertEquals(1, opened.size());
    }

    /** The renderer of a new grid whose channel list holds NPO 1 and RTL 4. */
    private static GridViewRenderer gridOfTwoChannels(Context context) throws Exception {
        ChannelRepository channels = new ChannelRepository();
        channels.onArray(new JSONArray("[{\"id\":\"ned1\",\"name\":\"NPO 1\"},{\"id\":\"rtl4\",\"name\":\"RTL 4\"}]"));
        ContentManager.getInstance().setAssetCollection(channels);
        RequestManager.getInstance().setAppContext2(context);
        return new VMTextureGrid(context).getRenderer();
    }
}
