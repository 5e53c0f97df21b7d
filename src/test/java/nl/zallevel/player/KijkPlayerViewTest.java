package nl.zallevel.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;

import java.io.File;
import java.util.concurrent.Callable;

import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.view.KijkPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.player.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class KijkPlayerViewTest {

    private PlayerServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new PlayerServer();
        server.load(new File("stubs/data/player"));
        System.setProperty("ellano.player.url", "http://127.0.0.1:" + server.start(0) + "/");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ellano.player.url");
    }

    private KijkPlayerView newPlayerView() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.spPlayerAppearance, "@style/PlayerAppearance_Dark").build();
        KijkPlayerView view = new KijkPlayerView(activity, attrs);
        activity.setContentView(view);
        return view;
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void initLoadsTheConfigurationOfTheConsumerAndAppliesItsTheme() throws Exception {
        final KijkPlayerView view = newPlayerView();
        view.init(new KijkPlayerConfiguration("nl.mirofen.ellano"));
        idleUntil(() -> view.getPlayerSettings() != null);

        assertEquals("nl.mirofen.ellano", view.getPlayerSettings().getId());
        // The normal appearance is the light style with the configured colours.
        assertEquals(0xFF1E88E5, (int) view.getTheme().getPrimaryColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) view.findViewById(R.id.controlBar).getBackground()).getColor());
        assertNotNull(view.getPlayerSettings().getFullscreenAppearanceTheme());
    }
}
