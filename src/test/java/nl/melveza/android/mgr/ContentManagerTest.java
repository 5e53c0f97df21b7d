/*
 * Runs the content manager's start-up chain against a local content server and checks what the
 * loaded content then yields. CoreDataTestSupport starts that server, points the app at it and
 * resets the shared singletons, so each test begins with fresh ContentManager, RequestManager and
 * VMTriggerManager state. Some tests wait for READY and then read channels, placements, triggers
 * and trigger URL actions. Others stop the server to check how failed steps, retries and request
 * errors reach the caller. The asynchronous answers are delivered by idling the main looper until
 * a condition holds.
 */
package nl.melveza.android.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.content.PlacementElement;
import app.support.UsageStats;
import conditions.TriggerCondition;
import errors.ErrorResponse;
import nl.mirofen.android.lib.models.placements.PlacementType;
import stubs.content.ContentServer;

/**
 * Start-up chain, its errors and retry, placements, triggers and the
 * maintenance URL operations, against the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {
    /**
     * Built anew for each test, because JUnit creates a new instance of this class per test
     * method.
     */
    private CoreDataTestSupport support;

    @Before
    public void setUp() throws Exception {
        // The support constructor starts the server on a free port and resets the singletons, so
        // it must run before any test touches ContentManager.
        support = new CoreDataTestSupport();
    }

    @After
    public void tearDown() {
        // Stops the server and clears the content URL property, so the next test's support sets up
        // its own port.
        support.stop();
    }

    @Test
    public void startUpLoadsEveryAssetUntilReady() {
        ContentManager content = support.startUp();
        // Four channels are expected, as served by the content server's data.
        assertEquals(4, content.getAssetCollection().getChannelCount());
        assertEquals("Nederland 1", content.getAssetCollection().getChannelName("ned1"));
        assertEquals("default", ContentManager.getSettings().getStyle());
        assertTrue(content.getTagCollection().tags.containsKey("gdrama"));
        assertNotNull(VMTriggerManager.getInstance().getTriggerByCode("first_use"));
        assertNotNull(content.getServiceProvider(support.app, "kabelnoord"));
        // The step callback records only the steps that succeeded, so step 8 must have completed
        // successfully during start-up.
        assertTrue(support.steps.contains(8));
    }

    @Test
    public void failedStepsRestartFromConfigureAndRetryGoesOnOnceTheServerAnswers() throws Exception {
        // The server is stopped before loading starts, so every request in the chain fails.
        support.server.stop();
        ContentManager content = ContentManager.getInstance();
        content.loadSources(null);
        // Waits until the asset retries are used up. The status is then still INITIALIZED, not
        // READY.
        CoreDataTestSupport.idleUntil(() -> content.assetRetries == content.maxAssetRetries);
        assertEquals(ContentManager.ManagerStatus.INITIALIZED, content.status);

        // The new server reuses the port that the URL property already names, so the retry reaches
        // it without any new setup.
        support.server = new ContentServer(new File("stubs/data/content"));
        support.server.start(support.port);
        // Resumes the stalled chain. This time the waits end only once READY is reached and the
        // assets have loaded.
        content.retryRequests();
        CoreDataTestSupport.idleUntil(() -> content.status == ContentManager.ManagerStatus.READY);
        assertEquals(4, content.getAssetCollection().getChannelCount());
    }

    @Test
    public void serverAndConnectionErrorsReachTheCallerAsErrorResponses() {
        support.startUp();
        final List<Object> answers = new ArrayList<>();
        // The answers list takes both results and errors as Object. Id 999 is not known to the
        // server, which gives a 404 whose source is content.
        RequestManager.getInstance().getServiceProviderPackage(answers::add, 999, 0L);
        CoreDataTestSupport.idleUntil(() -> !answers.isEmpty());
        ErrorResponse notFound = (ErrorResponse) answers.get(0);
        assertEquals(404, notFound.code);
        assertEquals("content", notFound.source);

        // With the server down, the next request fails at the connection. It is reported with the
        // system source, code 204 and the retryable flag set, rather than as a server answer.
        support.server.stop();
        RequestManager.getInstance().getServiceProviderPackage(answers::add, 101, 0L);
        CoreDataTestSupport.idleUntil(() -> answers.size() == 2);
        ErrorResponse offline = (ErrorResponse) answers.get(1);
        assertEquals("system", offline.source);
        assertEquals(204, offline.code);
        assertTrue(offline.retryable);
    }

    @Test
    public void placementsAreShownWithinTheirCaps() {
        ContentManager content = support.startUp();
        PlacementElement action = content.getActivePlacement(support.app, PlacementType.ACTION);
        // The first action placement is act-welcome.
        assertEquals("act-welcome", action.placementId);
        // action_cap 2: each time the action wins counts, the third request finds none.
        assertNotNull(content.getActivePlacement(support.app, PlacementType.ACTION));
        assertNull(content.getActivePlacement(support.app, PlacementType.ACTION));
        assertEquals("note-films", content.getActivePlacement(support.app, PlacementType.NOTIFICATION).placementId);
        // Banner placements are looked up by app and slot. The editorial slot has one, and
        // grid-small has none.
        assertEquals("ban-tips", content.getActiveBannerPlacement("ellano", "editorial-vandaag").placementId);
        assertNull(content.getActiveBannerPlacement("ellano", "grid-small"));
    }

    @Test
    public void triggersFireOnceWhenTheirConditionsHold() {
        support.startUp();
        // A session start is recorded before the stats are loaded, so the first_use condition
        // holds at the first check.
        UsageStats.getOrCreate(support.app).onSessionStart();
        VMTriggerManager triggers = VMTriggerManager.getInstance();
        triggers.loadStats(support.prefs);
        TriggerCondition first = triggers.checkForTriggerConditions(support.prefs);
        assertEquals("first_use", first.getCode());
        // The second check returns null, because first_use has already fired and no other
        // condition holds.
        assertNull(triggers.checkForTriggerConditions(support.prefs));
        assertEquals("open_vod", triggers.findUserTapTrigger("open_vod", support.prefs).getCode());
        // A tap on a button that no trigger names finds no trigger.
        assertNull(triggers.findUserTapTrigger("other_button", support.prefs));
    }

    @Test
    public void triggerOperationUrlsDeactivateAndActivate() {
        support.startUp();
        VMTriggerManager triggers = VMTriggerManager.getInstance();
        triggers.loadStats(support.prefs);
        TriggerCondition openVod = triggers.getTriggerByCode("open_vod");
        // A trigger that was checked has statistics; only those can be deactivated.
        assertTrue(triggers.getOrCreateStats(openVod, true).isActive());
        // The deactivate URL is parsed into an action and run with a null argument. It switches
        // off the trigger's statistics looked up by code.
        UrlActionObject.actionFromUri(Uri.parse("tvguidevu://trigger/open_vod/deactivate")).executeAction(null);
        assertFalse(triggers.getOrCreateStats(openVod, false).isActive());
        // The activate URL carries an extra path part, 0. After it runs, the same statistics
        // report active again.
        UrlActionObject.actionFromUri(Uri.parse("tvguidevu://trigger/open_vod/activate/0")).executeAction(null);
        assertTrue(triggers.getOrCreateStats(openVod, false).isActive());
    }
}
