/*
 * Checks end to end that the analytics engine is created only once an IAB consent string is
 * stored, and that each sent event reaches a local collector server both as a /krux/event/ request
 * and as a /comscore/p pixel. Each test clears the kit's singletons, starts a collector with port
 * 0 and passes its URL through the "ellano.collector.url" system property before anything
 * initialises, and stops the collector afterwards. Delivery happens off the test thread, so the
 * assertions poll the collector for up to ten seconds.
 */
package com.drasalor.kit.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.drasalor.kit.KitTestSupport;
import com.drasalor.kit.analytics.base.Engine;
import com.drasalor.kit.analytics.base.backend.BackendType;
import com.drasalor.kit.analytics.base.events.ApplyJobEvent;
import com.drasalor.kit.analytics.base.events.ArticleView;
import com.drasalor.kit.analytics.base.events.ContactSellerEvent;
import com.drasalor.kit.analytics.base.events.ContentView;
import com.drasalor.kit.analytics.base.events.SearchView;
import com.drasalor.kit.analytics.base.events.SectionView;
import com.drasalor.kit.analytics.krux.Krux;
import com.drasalor.kit.base.ConsentHolder;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubs.collector.CollectorServer;

@RunWith(RobolectricTestRunner.class)
// The kit on a plain application: the app's own start-up (consent, analytics) stays out of it.
@Config(application = Application.class)
public class EngineTest {
    private CollectorServer collector;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Singletons left by an earlier test could leave an engine in place, and the null check
        // before consent would then fail.
        KitTestSupport.resetSingletons();
        collector = new CollectorServer(0);
        // Set before Engine.init runs, so that the backends' requests reach this collector; every
        // path and query assertion below depends on that.
        System.setProperty("ellano.collector.url", collector.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    @Test
    public void startsAfterConsentAndEveryEventReachesEachBackend() throws Exception {
        collector.putSegments("KxTvGuide1", "seg1,seg2");
        // With this flag set, ConsentHolder holds back its callback until an IAB consent string is
        // stored, as the null and non-null checks below show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SKit_Consent_USE_IAB", true).commit();
        // The callback cannot throw checked exceptions, so a failing Engine.init is rethrown as an
        // AssertionError and fails the test.
        ConsentHolder.init(app, () -> {
            try {
                Engine.init(app);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // No consent string is stored yet, so the callback has not run and no engine exists.
        assertNull(Engine.getInstance());

        KitTestSupport.storeIabConsent(app, "BOConsentString");
        // Storing the string runs the callback before this call returns, so the engine exists at
        // once.
        assertNotNull(Engine.getInstance());

        // The section path "Sport", "Voetbal" becomes the event path /krux/event/sport, cat
        // "sport,voetbal" and fullcat "sport/voetbal", all lower case.
        Engine.send(new ArticleView("Match", "a1", null, null, 12, ContentView.ViewEventType.Appear, "Sport", "Voetbal"));
        Engine.send(new SectionView(null, null, null, true, 3, ContentView.ViewEventType.Appear, "Home"));
        Engine.send(new SearchView("journaal", "Nieuws"));
        ContactSellerEvent contact = new ContactSellerEvent();
        contact.setId("c1");
        contact.setSectionHierarchy(new String[]{"Shop"});
        Engine.send(contact);
        ApplyJobEvent apply = new ApplyJobEvent();
        apply.setId("j1");
        apply.setSectionHierarchy(new String[]{"Jobs"});
        Engine.send(apply);

        // One request per sent event, five in all, in the order they were sent; the indexes below
        // rely on that order.
        List<CollectorServer.Received> events = awaitEvents(5);
        assertEquals(5, events.size());
        Uri article = uri(events.get(0));
        assertEquals("/krux/event/sport", article.getPath());
        assertEquals("article", article.getQueryParameter("type"));
        assertEquals("a1", article.getQueryParameter("cid"));
        assertEquals("sport,voetbal", article.getQueryParameter("cat"));
        assertEquals("sport/voetbal", article.getQueryParameter("fullcat"));
        // The section view sent with true and "Home" arrives with type "frontpage".
        assertEquals("frontpage", uri(events.get(1)).getQueryParameter("type"));
        assertEquals("journaal", uri(events.get(2)).getQueryParameter("terms"));
        assertEquals("/krux/event/contact_seller", uri(events.get(3)).getPath());
        assertEquals("/krux/event/apply_job", uri(events.get(4)).getPath());
        assertEquals("j1", uri(events.get(4)).getQueryParameter("cid"));

        // comScore measures the article and section as views, the other events as hidden events.
        long end = System.currentTimeMillis() + 10000;
        // Five events give six pixels, one more than the events, so the article view sits at index
        // 1 and the search event at index 3.
        while (collector.received("/comscore/p").size() < 6 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        List<CollectorServer.Received> pixels = collector.received("/comscore/p");
        assertEquals(6, pixels.size());
        Uri articleView = uri(pixels.get(1));
        assertEquals("view", articleView.getQueryParameter("ns_ap_ev"));
        // The name joins the title, both section names and the title again with " - ".
        assertEquals("Match - Sport - Voetbal - Match", articleView.getQueryParameter("name"));
        assertEquals("hidden", uri(pixels.get(3)).getQueryParameter("ns_ap_ev"));
        assertEquals("SearchView", uri(pixels.get(3)).getQueryParameter("ns_event"));

        // The segments put on the collector under "KxTvGuide1" reach the backend split on commas:
        // "seg1,seg2" becomes {"seg1", "seg2"}.
        Krux krux = (Krux) Engine.getInstance().getBackend(BackendType.KRUX);
        assertArrayEquals(new String[]{"seg1", "seg2"}, krux.getSegments());
    }

    /**
     * Polls every 50 ms for up to ten seconds and returns whatever has arrived even on timeout, so
     * the caller's size assertion reports any shortfall.
     */
    private List<CollectorServer.Received> awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (collector.received("/krux/event/").size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return collector.received("/krux/event/");
    }

    private static Uri uri(CollectorServer.Received received) {
        // Rebuilds a full URI from the recorded path and query so that Uri can read the query
        // parameters; the host is never checked.
        return Uri.parse("http://collector" + received.path + "?" + received.query);
    }
}
