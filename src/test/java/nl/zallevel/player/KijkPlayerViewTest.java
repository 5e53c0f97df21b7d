/*
 * Robolectric tests that drive KijkPlayerView against PlayerServer, a local HTTP stub filled from
 * stubs/data/player and extended per test with JSON given to putConfiguration or putVideo. Each
 * test builds the view in a fresh activity, calls init with a consumer id and, because
 * configuration, metadata and media arrive asynchronously, polls with idleUntil before asserting
 * on views, tags, drawables or dialogs. setUp must run first: it starts the server on a free port
 * and puts its address in the system property ellano.player.url, and tearDown stops the server and
 * clears the property. Some tests add their own HTTP collector or call plugin classes directly to
 * check plugins, cast options, measuring and IMA ad tag URLs.
 */
package nl.zallevel.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BrightcoveVideoView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.zallevel.player.ads.ima.GoogleAdsOptions;
import nl.zallevel.player.ads.ima.GoogleAdsTagUrlGenerator;
import nl.zallevel.player.ads.ima.ImaPlugin;
import nl.zallevel.player.analytics.ComScorePlugin;
import nl.zallevel.player.cast.CastConstants;
import nl.zallevel.player.cast.KijkPlayerCastOptionsProvider;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.drawable.MarkerDrawable;
import nl.zallevel.player.view.KijkPlayerView;
import nl.zallevel.player.viewtracker.ViewTrackerPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.player.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class KijkPlayerViewTest {


    /**
     * A new server is built for every test, so entries added with putConfiguration or putVideo are
     * not carried into the next test.
     */
    private PlayerServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new PlayerServer();
        // The relative folder is resolved against the working directory the tests run in.
        server.load(new File("stubs/data/player"));
        // start(0) binds a port chosen by the system and returns its number, which becomes part of
        // the address put in ellano.player.url.
        System.setProperty("ellano.player.url", "http://127.0.0.1:" + server.start(0) + "/");
        // setup() takes the activity through create, start and resume, so the player view later
        // set as its content is attached to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keeps this test's address out of the next
        // test, whose server gets another port.
        server.stop();
        System.clearProperty("ellano.player.url");
    }

    /**
     * The attribute starts the view with the dark player appearance, and setContentView attaches
     * it so findViewById and measuring work; the first test shows the configuration loaded by init
     * replacing this appearance.
     */
    private KijkPlayerView newPlayerView() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.spPlayerAppearance, "@style/PlayerAppearance_Dark").build();
        KijkPlayerView view = new KijkPlayerView(activity, attrs);
        activity.setContentView(view);
        return view;
    }

    /**
     * Polls done and returns once it is true; otherwise each round runs the tasks queued on the
     * main looper, then sleeps 20 ms so work on other threads can progress. After 10 s without
     * success it throws AssertionError, so a stuck load fails the test instead of hanging it; done
     * is checked before the first idle, so a condition that already holds costs no looper work.
     */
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
        // getPlayerSettings stays null until the configuration requested by init has arrived, so
        // it marks the end of init.
        idleUntil(() -> view.getPlayerSettings() != null);

        // The id comes from the served JSON and must match the one passed to init.
        assertEquals("nl.mirofen.ellano", view.getPlayerSettings().getId());
        // The normal appearance is the light style with the configured colours.
        assertEquals(0xFF1E88E5, (int) view.getTheme().getPrimaryColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) view.findViewById(R.id.controlBar).getBackground()).getColor());
        assertNotNull(view.getPlayerSettings().getFullscreenAppearanceTheme());
    }

    @Test
    public void aColourOfAnotherLengthIsLeftOutAndTheConfigurationStillLoads() throws Exception {
        // Here the normal appearance gives color as three hex digits while baseColor has six; the
        // assertion below expects the load still to succeed, with the control bar background
        // white.
        server.putConfiguration("short", "{\"id\": \"short\", \"appearance\": {\"normal\": {\"theme\": \"light\","
                + " \"color\": \"#fff\", \"baseColor\": \"#ffffff\"}, \"fullscreen\": {\"theme\": \"dark\"}}, \"show\": {},"
                + " \"sneakpeak\": {\"percentage\": 10, \"minRemaining\": 10, \"maxRemaining\": 30}}");
        final KijkPlayerView view = newPlayerView();
        view.init(new KijkPlayerConfiguration("short"));
        idleUntil(() -> view.getPlayerSettings() != null);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) view.findViewById(R.id.controlBar).getBackground()).getColor());
    }

    @Test
    public void preparingAVideoLoadsItsMetadataAndPlayPauseAndSeekDriveThePlayer() throws Exception {
        final KijkPlayerView view = newPlayerView();
        view.init(new KijkPlayerConfiguration("nl.mirofen.ellano"));
        idleUntil(() -> view.getPlayerSettings() != null);

        view.prepareToPlay("pilot-1");
        // The configuration autoplays; the preroll marker at 0 s finds no ads and the video starts.
        idleUntil(view::isPlaying);
        // The title comes from the metadata the server holds for pilot-1.
        assertEquals("Pilot", ((TextView) view.findViewById(R.id.videoTitle)).getText().toString());

        view.pause();
        idleUntil(view::isPaused);
        // The play button's tag records which icon it shows, and the test checks those tag strings
        // rather than drawables.
        assertEquals("play_button_shows_play", view.findViewById(R.id.playButton).getTag());

        // Seeking while paused and then playing must resume from the new point; positions are in
        // milliseconds, so 60000 is one minute in.
        view.seek(60000);
        view.play();
        idleUntil(view::isPlaying);
        assertTrue(view.getCurrentPosition() >= 60000);
        assertEquals("play_button_shows_paused", view.findViewById(R.id.playButton).getTag());

        // A seek while playing ends, so a pause after it pauses.
        view.seek(120000);
        shadowOf(Looper.getMainLooper()).idle();
        view.pause();
        idleUntil(view::isPaused);
    }

    @Test
    public void pluginsAttachAndReceiveThePlayerEvents() throws Exception {
        // Thread-safe lists, here and for progress below, because the collector's handler thread
        // and player callbacks may append while the test thread polls them through idleUntil.
        final List<String> measurements = new CopyOnWriteArrayList<>();
        // Bound to the loopback address on a port the system picks; a backlog of 0 means the
        // system default.
        HttpServer collector = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        collector.createContext("/comscore", exchange -> {
            measurements.add(exchange.getRequestURI().getQuery());
            // Status 204 with length -1 sends no body, and close ends the exchange so the beacon
            // request completes.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        collector.start();
        try {
            // This configuration has freewheel and comscore sections but no ima section, and
            // points comScore's pixelURL at the collector so its beacons can be read back as query
            // strings.
            server.putConfiguration("plugins", "{\"id\": \"plugins\", \"autoplay\": true, \"max_bandwidth\": 1500000,"
                    + " \"appearance\": {\"normal\": {\"theme\": \"dark\"}, \"fullscreen\": {\"theme\": \"dark\"}},"
                    + " \"show\": {}, \"sneakpeak\": {\"percentage\": 10, \"minRemaining\": 10, \"maxRemaining\": 30},"
                    + " \"plugins\": {\"freewheel\": {\"networkId\": 1, \"siteSectionId\": \"player\"},"
                    + " \"comscore\": {\"publisherSecret\": \"s\","
                    + " \"pixelURL\": \"http://127.0.0.1:" + collector.getAddress().getPort() + "/comscore\"}}}");
            final KijkPlayerView view = newPlayerView();
            final List<Long> progress = new CopyOnWriteArrayList<>();
            // Both plugins are added before init, so they are present when the configuration and
            // the first video events arrive.
            view.addPlugin(new ComScorePlugin(activity));
            // The tracker's callback records each position it reports; the first entry shows
            // playback is under way.
            view.addPlugin(new ViewTrackerPlugin((position, duration) -> progress.add(position)));
            view.init(new KijkPlayerConfiguration("plugins"));
            idleUntil(() -> view.getPlayerSettings() != null);

            view.prepareToPlay("pilot-1");
            // The marker plugin puts the roll's markers on the seekbar; without an IMA section the
            // preroll goes to FreeWheel, which finds no ads, and the video starts.
            idleUntil(() -> !progress.isEmpty());
            // The seekbar's progress drawable is a LayerDrawable whose background layer is the
            // MarkerDrawable; the check expects a marker at 600000 ms, ten minutes into the video.
            MarkerDrawable markers = (MarkerDrawable) ((LayerDrawable) view.getSeekbar().getProgressDrawable())
                    .findDrawableByLayerId(android.R.id.background);
            assertTrue(markers.getMarkers().contains(600000));
            // comScore measures the start of the app, then the play of the stream.
            idleUntil(() -> measurements.stream().anyMatch(query -> query.contains("ns_st_ev=play")));
        } finally {
            // Stopped in finally so a timeout in the polling above still frees the collector's
            // port.
            collector.stop(0);
        }

        // Cast: the framework reads the receiver application from the player's options provider.
        assertEquals(CastConstants.CAST_APP_ID,
                new KijkPlayerCastOptionsProvider().getCastOptions(activity).getReceiverApplicationId());
    }

    @Test
    public void inAScrollingParentThePlayerTakesA16To9Height() {
        KijkPlayerView view = newPlayerView();
        // UNSPECIFIED height is what a scrolling parent passes; the view must derive its height
        // from the exact width, 640 × 9 / 16 = 360.
        view.measure(MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(360, view.getMeasuredHeight());
    }

    @Test
    public void imaTagUrlsCarryConsentAndCustomParameters() {
        KijkPlayerView view = newPlayerView();
        ImaPlugin ima = new ImaPlugin(activity);
        // The ad unit and extra parameters go into the options the generator builds the tag from;
        // values are given already encoded, as the %3D in cust_params shows.
        GoogleAdsOptions options = new GoogleAdsOptions();
        options.setAdUnit("/1234/tvguide");
        options.getAdditionalParameters().put("gdpr", "1");
        options.getAdditionalParameters().put("gdpr_consent", "CONSENT-STRING");
        options.getAdditionalParameters().put("cust_params", "genre%3Ddrama");
        ima.setAdTagUrlGenerator(new GoogleAdsTagUrlGenerator(options, null));

        // The expected substrings show each parameter appended as &name=value with its value
        // copied unchanged, not encoded a second time.
        String url = ima.getAdTagUrlGenerator().getAdTagUrl(view, 30, null);
        assertTrue(url.contains("&iu=/1234/tvguide"));
        assertTrue(url.contains("&gdpr=1") && url.contains("&gdpr_consent=CONSENT-STRING"));
        assertTrue(url.contains("&cust_params=genre%3Ddrama"));
    }

    @Test
    public void aPlaybackErrorIsLookedUpAtTheApiAndShown() throws Exception {
        // The mediaLocator of this video points at a path the server does not serve, so preparing
        // it must end in the error dialog.
        server.putVideo("gone-1", "{\"vpakey\": \"gone-1\", \"mediaId\": \"media-gone-1\", \"roll\": \"\","
                + " \"playlist\": \"\", \"metadata\": {\"poster\": \"\", \"thumb\": \"\", \"title\": \"Gone\","
                + " \"rating\": \"3\", \"url\": \"\", \"embedURL\": \"\", \"embedCode\": \"\", \"linkURL\": \"\","
                + " \"related\": []}, \"entitlements\": {\"play\": {\"mediaLocator\": \"/media/missing\","
                + " \"playTokenExpiration\": \"\", \"entitlementType\": \"AVOD\", \"playSessionId\": \"s\","
                + " \"playToken\": \"t\", \"productId\": \"p\", \"edrmConfig\": {\"ownerId\": \"o\","
                + " \"userToken\": \"u\", \"requestUrl\": \"\", \"adParameter\": \"\"}}}}");
        final KijkPlayerView view = newPlayerView();
        view.init(new KijkPlayerConfiguration("nl.mirofen.ellano"));
        idleUntil(() -> view.getPlayerSettings() != null);

        view.prepareToPlay("gone-1");
        // The media answers 404; the player asks the API for the text of error 404.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The error dialog is the latest one shown, and its errorText view holds the message the
        // player looked up.
        TextView errorText = ShadowDialog.getLatestDialog().findViewById(R.id.errorText);
        assertEquals("Deze video is op dit moment niet beschikbaar.", errorText.getText().toString());
    }

    @Test
    public void aBrightcoveVideoPlaysThroughTheBrightcovePlayer() throws Exception {
        // This video has a videoId instead of a mediaId; the cast of getVideoSurface to
        // BrightcoveVideoView below shows the view then plays it through Brightcove.
        server.putVideo("bc-1", "{\"vpakey\": \"bc-1\", \"videoId\": \"6001\", \"roll\": \"\", \"playlist\": \"\","
                + " \"metadata\": {\"poster\": \"\", \"thumb\": \"\", \"title\": \"Clip\", \"rating\": \"3\","
                + " \"url\": \"\", \"embedURL\": \"\", \"embedCode\": \"\", \"linkURL\": \"\", \"related\": []},"
                + " \"entitlements\": {\"isEntitled\": true}}");
        final KijkPlayerView view = newPlayerView();
        view.init(new KijkPlayerConfiguration("nl.mirofen.ellano"));
        idleUntil(() -> view.getPlayerSettings() != null);

        view.prepareToPlay("bc-1");
        idleUntil(view::isPlaying);
        view.pause();
        idleUntil(view::isPaused);

        // A playback that fails stops, and the user is told.
        view.play();
        idleUntil(view::isPlaying);
        ((BrightcoveVideoView) view.getVideoSurface()).getEventEmitter().emit(EventType.ERROR,
                Collections.<String, Object>singletonMap("error", "source unavailable"));
        assertFalse(view.isPlaying());
        TextView errorText = ShadowDialog.getLatestDialog().findViewById(R.id.errorText);
        // The message ends with the error code VIDEO_NOT_FOUND in brackets.
        assertEquals("Deze video is niet gevonden. (VIDEO_NOT_FOUND)", errorText.getText().toString());
    }
}
