package nl.melveza.android.gui;

import static nl.melveza.android.ellano.ScreenTestSupport.idleUntil;
import static nl.melveza.android.ellano.ScreenTestSupport.startContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.appnexus.opensdk.BannerAdView;
import com.drasalor.kit.advertisement.DKAdView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.support.PrefsHelper;
import nl.mirofen.android.lib.view.AnimatedFragmentTabHost;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.ScreenTestSupport;
import nl.melveza.android.ellano.VertigoActivityTabhost;
import nl.melveza.android.ellano.vertigo.films.MoviesFragment;
import nl.melveza.android.ellano.vertigo.help.VMHelpActivity;
import nl.melveza.android.ellano.vertigo.help.data.Help_TipsPanel;
import nl.melveza.android.gui.articleview.VMEditorialPanelBannerView;
import nl.melveza.android.mgr.ChangeEventsManager;
import stubs.content.ContentServer;

/** The banner view and the panel bar in the panels that hold them, on the main screen against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class BannerAndBarsTest {

    private static ContentServer content;
    private ActivityController<VertigoActivityTabhost> screen;

    @BeforeClass
    public static void startServer() throws IOException {
        content = startContent();
    }

    /** The main screen goes, so that it no longer answers the content events of later tests. */
    @After
    public void closeTheScreen() {
        ChangeEventsManager.getInstance().setClockRunning(false);
        screen.pause().stop().destroy();
    }

    @AfterClass
    public static void stopServer() {
        content.stop();
    }

    private VertigoActivityTabhost start() throws InterruptedException {
        screen = ScreenTestSupport.startScreen();
        return screen.get();
    }

    /** Opens a panel by its action URL, as a link does, and waits until it shows. */
    private static Fragment openPanel(VertigoActivityTabhost activity, String uri, Class<?> panel) throws InterruptedException {
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent",
                ClassParameter.from(Intent.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))));
        return shownPanel(activity, panel);
    }

    private static Fragment shownPanel(VertigoActivityTabhost activity, Class<?> panel) throws InterruptedException {
        AnimatedFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        idleUntil(() -> panel.isInstance(tabHost.getActiveFragment()) && tabHost.getActiveFragment().getView() != null);
        return tabHost.getActiveFragment();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The tips panel's banner asks the ad kit for the placement of its zone and sizes its cell to the loaded ad. */
    @Test
    public void tipsBannerLoadsTheAdOfItsZone() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        Fragment tips = openPanel(activity, "tvguidevu://panel/editorial/vandaag", nl.melveza.android.ellano.vertigo.tips.EditorialTipsFragment.class);
        idleUntil(() -> find(tips.getView(), VMBannerView.class) != null);
        VMBannerView banner = find(tips.getView(), VMBannerView.class);

        BannerAdView ad = (BannerAdView) ((DKAdView) banner.getBannerImage()).getChildAt(0);
        Map<String, String> request = ad.getLastRequest();
        // BannerManager maps the tips zone on a phone to its MREC placement.
        assertEquals("10861000", request.get("placement"));
        assertEquals("300x250,320x240,320x50,320x100", request.get("sizes"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((VMEditorialPanelBannerView) banner.getParent()).getCellSize().width() > 0);
    }

    /** The missed panel's placement banner shows the placement's image and counts its showing; a tap on it counts and opens its link. */
    @Test
    public void placementBannerShowsItsImageAndATapOpensItsLink() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        Fragment missed = openPanel(activity, "tvguidevu://panel/timelist/missed", nl.melveza.android.ellano.vertigo.missed.MissedFragment.class);
        ListView list = find(missed.getView(), ListView.class);
        idleUntil(() -> list.getAdapter() != null && !((List<?>) ReflectionHelpers.getField(list.getAdapter(), "banners")).isEmpty());
        VMBannerView banner = ((List<VMBannerView>) ReflectionHelpers.getField(list.getAdapter(), "banners")).get(0);

        SimpleDraweeView image = (SimpleDraweeView) banner.getBannerImage();
        assertSame(banner, image.getParent());
        assertTrue(image.getController().toString().contains("img/banner-missed.png"));

        idleUntil(banner::isAttachedToWindow);
        SharedPreferences prefs = PrefsHelper.getPrefs(activity);
        assertEquals("ban-missed:1:0", prefs.getString("statsBP", null));

        image.performClick();
        assertEquals("ban-missed:1:1", prefs.getString("statsBP", null));
        Fragment films = shownPanel(activity, MoviesFragment.class);
        // The films panel loads its sections one after another: no answer may reach it once the screen is gone.
        idleUntil(() -> (int) ReflectionHelpers.getField(films, "mBusy") == 0);
    }

    /** The campaign's notification shows its image below its close button on the main screen; a tap on the image opens the films tab it links to. */
    @Test
    public void placementNotificationOpensItsTab() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NotificationDialog && ShadowDialog.getLatestDialog().isShowing());
        View image = ShadowDialog.getLatestDialog().findViewById(R.id.notification_dialog_image_view);
        // The image, the dialog's link, shows below its close button.
        assertTrue(image.getHeight() > 0 && image.getTop() >= ShadowDialog.getLatestDialog().findViewById(R.id.notification_dialog_button).getBottom());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        image.performClick();
        Intent[] link = new Intent[1];
        // The dialog starts its link through the application.
        idleUntil(() -> link[0] != null || (link[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ClassParameter.from(Intent.class, link[0]));
        Fragment films = shownPanel(activity, MoviesFragment.class);
        idleUntil(() -> (int) ReflectionHelpers.getField(films, "mBusy") == 0);
    }

    /** The panel bar shows the panel's title and its search button at the top right, and a tap on its logo opens the panel's help. */
    @Test
    public void panelBarLogoOpensThePanelsHelp() throws InterruptedException {
        VertigoActivityTabhost activity = start();
        Fragment tips = openPanel(activity, "tvguidevu://panel/editorial/vandaag", nl.melveza.android.ellano.vertigo.tips.EditorialTipsFragment.class);
        VMPanelBar bar = tips.getView().findViewById(R.id.panelbar);
        assertEquals("TV-tips", bar.getTitle());
        ViewGroup topRight = bar.findViewById(R.id.actionbar_relative_top_right);
        assertTrue(bar.containsView(topRight.getChildAt(0), VMPanelBar.VMPanelBarLocations.TOP_RIGHT));

        shadowOf(activity).clearNextStartedActivities();
        bar.getLogoView().performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(VMHelpActivity.class, shadowOf(help).getIntentClass());
        assertTrue(help.getParcelableExtra("help") instanceof Help_TipsPanel);
    }
}
