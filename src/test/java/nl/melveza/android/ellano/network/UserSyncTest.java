/*
 * Each test starts a CoreDataTestSupport, installs a VMUser as ProfileManager's current user and
 * talks to the support's local HTTP server through call(), which both seeds server categories and
 * reads them back. The first test runs a download thread and then an upload thread for the same
 * user. The other two swap the user or log out while a sync is still waiting on its reply, idle
 * the main looper for a second, and check that the late reply leaves nothing in VMDbStore or on
 * the server.
 */
package nl.melveza.android.ellano.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.listeners.UserSyncListener;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.mgr.CoreDataTestSupport;
import nl.melveza.android.mgr.ProfileManager;
import nl.mirofen.android.lib.models.content.VMSearchItem;

/**
 * User data synced with the server: the server's newer categories come down, this
 * device's changed ones go up.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSyncTest {
    private CoreDataTestSupport support;
    private VMUser user;
    /**
     * The key used both in server queries and in VMDbStore lookups; tests that install another
     * user reassign it so later calls reach that user's data.
     */
    private String account;

    /**
     * The user is built from support.app after startUp and becomes ProfileManager's user before
     * any sync thread is created against it.
     */
    @Before
    public void setUp() throws Exception {
        support = new CoreDataTestSupport();
        support.startUp();
        user = new VMUser(support.app);
        ProfileManager.getInstance().setUser(user);
        account = user.getUserData().getUserUuid();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * With a body the connection writes output, which HttpURLConnection sends as a POST; without
     * one it is a GET. For example, call("op=get&categoryKey=searchHistory", null) requests
     * /api/user?op=get&categoryKey=searchHistory&accountKey=<uuid>&version=1. An error status
     * makes getInputStream throw.
     */
    private String call(String query, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + support.port + "/api/user?" + query
                + "&accountKey=" + account + "&version=1").openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void serverCategoriesComeDownAndLocalChangesGoUp() throws Exception {
        // Written as another device, so the server holds a favorites change this device has not
        // yet seen.
        call("op=set&categoryKey=favorites&deviceId=other",
                "{\"nl.v-m.fdb.movie:501\": {\"id\": \"nl.v-m.fdb.movie:501\", \"title\": \"De Lange Weg\"}}");
        final List<VMUser.UserSyncResult> results = new ArrayList<>();
        SyncRemoteUserAccountThread down = new SyncRemoteUserAccountThread(user.getUserData(), user, new UserSyncListener() {
            @Override
            public void onSyncResult(VMUser.UserSyncResult result, SyncRemoteUserAccountThread thread) {
                results.add(result);
            }

            @Override
            public void onSyncError(String errorMsg) {
                // Any sync error fails the test straight away instead of leaving idleUntil to
                // wait.
                throw new AssertionError(errorMsg);
            }

            @Override
            public void onSyncDone() {
            }
        });
        down.start();
        CoreDataTestSupport.idleUntil(() -> !results.isEmpty());
        assertEquals(VMUser.UserSyncResult.SERVER_HAS_UPDATES, results.get(0));
        assertTrue(VMDbStore.getInstance().hasFavorite(account, "nl.v-m.fdb.movie:501"));

        // A local search, with its category marked changed, gives the upload thread something to
        // send.
        VMSearchItem search = new VMSearchItem("polder");
        VMDbStore.getInstance().storeSearchItem(account, search);
        VMDbStore.getInstance().markCategoryChanged(account, "searchHistory");
        SyncLocalUserAccountToServerThread up = new SyncLocalUserAccountToServerThread(user.getUserData(), user, user);
        up.addPendingChanges(0x10);
        up.start();
        // Polls the server until the search arrives; a failed request counts as not yet.
        CoreDataTestSupport.idleUntil(() -> {
            try {
                return call("op=get&categoryKey=searchHistory", null).contains("polder");
            } catch (Exception e) {
                return false;
            }
        });
        // Stops the upload thread so it does not keep syncing after the test.
        up.setStopped(true);
        assertTrue(new JSONObject(call("op=get&categoryKey=searchHistory", null)).length() > 0);
    }

    /** A log-in while a member's sync is on its way: the replies that come after it are dropped, not acted on. */
    @Test
    public void aReplacedUsersSyncRepliesAreDropped() throws Exception {
        VMUser member = new VMUser(new JSONObject("{\"user\":{\"id\":\"lid-7\",\"access_level\":20}}"), support.app);
        ProfileManager.getInstance().setUser(member);
        account = member.getUserData().getUserUuid();
        call("op=set&categoryKey=favorites&deviceId=other", "{\"nl.v-m.fdb.movie:501\": {\"id\": \"nl.v-m.fdb.movie:501\"}}");
        AtomicBoolean headers = new AtomicBoolean();
        // The listener only records that the headers reply came, so the test can time the user
        // swap to fall after it.
        member.getUserData().setArrayListener(new TaggedJsonRequest.ArrayResponseListener() {
            @Override
            public void onResponse(JSONArray response) {
                headers.set(true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        member.onTickCoarse();
        CoreDataTestSupport.idleUntil(headers::get);

        // Swapping the user and then idling for a second lets any queued replies run; the favorite
        // must still be absent under the old member's account.
        ProfileManager.getInstance().setUser(new VMUser(support.app));
        long end = System.currentTimeMillis() + 1000L;
        CoreDataTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        assertFalse(VMDbStore.getInstance().hasFavorite(account, "nl.v-m.fdb.movie:501"));
    }

    /** A log-out while a member's upload is unanswered: its reply, when it comes, is dropped and nothing more goes up. */
    @Test
    public void aLoggedOutUsersUploadRepliesAreDropped() throws Exception {
        VMUser member = new VMUser(new JSONObject("{\"user\":{\"id\":\"lid-8\",\"access_level\":20}}"), support.app);
        ProfileManager.getInstance().setUser(member);
        account = member.getUserData().getUserUuid();
        // A settings change and a favorite give the upload two kinds of pending work.
        member.commitAlertTime(20);
        ProfileManager.getInstance().updateFavoriteForUser("nl.v-m.fdb.movie:501", new JSONObject("{\"id\": \"nl.v-m.fdb.movie:501\"}"));
        SyncLocalUserAccountToServerThread up = new SyncLocalUserAccountToServerThread(member.getUserData(), member, member);
        up.addPendingChanges(5);
        up.start();
        // The settings go up first; their reply waits on the main looper, which is idled only after the log-out.
        for (int i = 0; i < 2000 && !call("op=headers", null).contains("userSettings"); i++) {
            Thread.sleep(10L);
        }

        ProfileManager.getInstance().logout();
        long end = System.currentTimeMillis() + 1000L;
        CoreDataTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        up.setStopped(true);
        // The settings reached the server, but the favorites category stayed empty.
        assertTrue(call("op=headers", null).contains("userSettings"));
        assertEquals("{}", call("op=get&categoryKey=favorites", null));
    }
}
