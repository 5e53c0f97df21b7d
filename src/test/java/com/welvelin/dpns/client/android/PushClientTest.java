/*
 * Exercises the push client against the local push server from PushTestSupport: configuration
 * loading and refusal, registration and tags, resending a failed registration, pings, quiet time
 * and delivery statistics, the inbox and its popups, location reporting with geotags, and a
 * restart after boot. Each test starts with a fresh server and cleared client singletons. Client
 * work runs in background tasks, so the tests wait with await or awaitTasks instead of asserting
 * right away. One test replaces Geocoder with a shadow that returns fixed addresses.
 */
package com.welvelin.dpns.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushClientTest extends PushTestSupport {

    /**
     * Parses text that must be a JSON object; server configurations and inbox messages are given
     * this way.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Reads the "event" field of the statistic at that index, in the order the server received
     * them.
     */
    private static String event(PushServer.Device device, int index) {
        return device.deliveryStatistics.get(index).get("event").getAsString();
    }

    @Test
    public void startsFromItsConfigurationAndRefusesABadOne() throws Exception {
        // The configuration is put on the server before the client starts, so its first request,
        // the only one counted, already turns location off.
        server.setConfiguration("ellano-android", json("{\"location\":{\"enabled\":false}}"));
        DPNS dpns = DPNS.getInstance(context);
        await(() -> !dpns.isLocationEnabled());
        assertEquals(1, server.configurationRequests());

        // A properties file that does not exist is refused with an exception instead of a client.
        assertThrows(DPNSConfigurationException.class, () -> DPNS.getInstance(context, "missing.properties"));
        // A configuration with a secret but no sender is refused in the same way.
        DPNSConfiguration withoutSender = new DPNSConfiguration();
        withoutSender.setDpnsSecret("ellano-android");
        assertThrows(DPNSConfigurationException.class, () -> DPNS.getInstance(context, withoutSender));
    }

    @Test
    public void registersWithTagsAndReadsThemBackFromTheServer() throws Exception {
        DPNS dpns = DPNS.getInstance(context);
        PushServer.Device device = register(dpns);
        assertEquals(TOKEN, device.token);
        assertTrue(device.pushEnabled);
        // The register helper sends exactly one tag, so the server's set holds only "live".
        assertEquals(Collections.singleton("live"), device.tags);

        // The new tag reaches the server only with applyChanges; the wait is for the set to grow
        // from one to two.
        dpns.editRegistration().addTag("news").applyChanges();
        await(() -> device.tags.size() == 2);
        AtomicReference<Set<String>> serverTags = new AtomicReference<>();
        dpns.getServerTags(new StringSetCallback() {
            @Override
            public void onSuccess(Set<String> tags) {
                serverTags.set(tags);
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
        await(() -> serverTags.get() != null);
        assertEquals(new HashSet<>(Arrays.asList("live", "news")), serverTags.get());

        // 192 characters is one over the limit of 191 that the exception reports; addTag throws at
        // once, before any applyChanges.
        char[] name = new char[192];
        Arrays.fill(name, 't');
        DPNSTagNameTooLongException tooLong = assertThrows(DPNSTagNameTooLongException.class,
                () -> dpns.editRegistration().addTag(new String(name)));
        assertEquals(191, tooLong.getTagNameLengthLimit());
    }

    @Test
    public void aRegistrationThatFailedIsSentAgainWithTheNextPing() throws Exception {
        // The working URL is saved here and restored once the failing phase is over.
        String url = System.getProperty("ellano.push.url");
        DPNS dpns = DPNS.getInstance(context);
        // An address the client cannot reach, so the registration fails and no device secret is
        // stored.
        System.setProperty("ellano.push.url", "http://127.0.0.1:1/");
        dpns.editRegistration().enablePush().addTag("live").applyChanges();
        awaitTasks();
        assertNull(dpns.getDeviceSecret());
        // A ping that cannot reach the server says so to its callback.
        AtomicReference<Throwable> pingFailure = new AtomicReference<>();
        AtomicBoolean pingDone = new AtomicBoolean();
        dpns.ping(new VoidCallback() {
            @Override
            public void execute() {
                pingDone.set(true);
            }

            @Override
            public void onFailure(Throwable e) {
                pingFailure.set(e);
                pingDone.set(true);
            }
        });
        await(pingDone::get);
        assertNotNull(pingFailure.get());

        // With the URL working again, a plain ping also sends the registration that failed, with
        // its tag "live".
        System.setProperty("ellano.push.url", url);
        dpns.ping();
        awaitTasks();
        assertEquals(Collections.singleton("live"), server.device(dpns.getDeviceSecret()).tags);
    }

    @Test
    public void pingQuietTimeAndDeliveryStatisticsReachTheServer() throws Exception {
        DPNS dpns = DPNS.getInstance(context);
        PushServer.Device device = register(dpns);
        DPNSPreferences preferences = DPNSPreferences.getInstance(context);
        // Backdated so that this ping is not skipped for one sent within the last day.
        preferences.putDate("lastPingDate", new Date(0));
        preferences.apply();
        dpns.ping();
        await(() -> device.pings == 1);

        // A quiet time from 00:00 to 23:59 covers the test's run: the message below is still
        // counted as received, but no notification is shown.
        dpns.enableQuietTime(new QuietTime(new TimeOfDay(0, 0), new TimeOfDay(23, 59)));
        receive("PNS-Request-Id", "7", "PNS-Message-Title", "Journaal");
        await(() -> device.deliveryStatistics.size() == 1);
        // Statistics sent directly carry the request id given, here 7, the PNS-Request-Id of the
        // message above.
        dpns.sendDeliveryStatistics(7L, DPNSDeliveryStatisticsEvent.DISMISSED);
        await(() -> device.deliveryStatistics.size() == 2);
        assertEquals("received", event(device, 0));
        assertEquals("dismissed", event(device, 1));
        assertEquals(7, device.deliveryStatistics.get(1).get("request").getAsInt());
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        assertEquals(0, notifications.size());
    }

    @Test
    public void inboxRefreshesListsDownloadsAndShowsAMessage() throws Exception {
        DPNS dpns = DPNS.getInstance(context);
        register(dpns);
        String base = System.getProperty("ellano.push.url");
        // Message 11 has an HTML body and no popup; message 12 has plain text and is a popup.
        server.postInboxMessage(dpns.getDeviceSecret(),
                json("{\"id\":11,\"title\":\"Welkom\",\"retain\":true,\"html\":\"<p>Welkom</p>\"}"), base);
        server.postInboxMessage(dpns.getDeviceSecret(),
                json("{\"id\":12,\"title\":\"Vanavond\",\"text\":\"Om acht uur\",\"retain\":true,\"popup\":true}"), base);

        // The cast gives access to refresh and getItems.
        InboxManager inbox = (InboxManager) dpns.getInboxManager();
        inbox.refresh();
        await(() -> inbox.getItems().size() == 2);
        // The HTML body is downloaded into the files directory, in a folder named after the
        // message id: 11/index.html.
        assertTrue(new File(context.getFilesDir(), "11/index.html").exists());
        // The popup message starts the message activity on its own; the test then builds that
        // activity from the started intent.
        await(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent popup = shadowOf(context).getNextStartedActivity();
        DPNSInboxMessageActivity activity = Robolectric.buildActivity(DPNSInboxMessageActivity.class, popup).setup().get();
        assertEquals("Vanavond", ((TextView) activity.findViewById(com.welvelin.dpns.client.android.inbox.R.id.title)).getText().toString());
        assertEquals("Om acht uur", ((TextView) activity.findViewById(com.welvelin.dpns.client.android.inbox.R.id.message)).getText().toString());
        // Showing the popup marks its message read, while the other message stays unread.
        assertFalse(inbox.getItems().get(0).isRead());
        assertTrue(inbox.getItems().get(1).isRead());
    }

    /** A popup in HTML shows in the message's web view, whose links open inside it rather than in a browser. */
    @Test
    public void htmlPopupKeepsItsLinksInItsView() throws Exception {
        DPNS dpns = DPNS.getInstance(context);
        register(dpns);
        server.postInboxMessage(dpns.getDeviceSecret(), json("{\"id\":13,\"title\":\"Gids\",\"retain\":true,\"popup\":true,"
                + "\"html\":\"<a href='https://example.org/gids'>Gids</a>\"}"), System.getProperty("ellano.push.url"));
        ((InboxManager) dpns.getInboxManager()).refresh();
        await(() -> shadowOf(context).peekNextStartedActivity() != null);
        DPNSInboxMessageActivity activity = Robolectric.buildActivity(DPNSInboxMessageActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        WebView view = activity.findViewById(com.welvelin.dpns.client.android.inbox.R.id.message_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNotNull(shadowOf(view).getWebViewClient());
        // False means the web view loads the link itself instead of handing it to another app.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/gids"));
    }

    /** The geocoding service answers the same addresses for any location. */
    @Implements(Geocoder.class)
    public static class ShadowAnyGeocoder {
        /**
         * Static so the test can set the addresses before the client geocodes; null until then.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored.
            return addresses;
        }
    }

    @Test
    @Config(shadows = ShadowAnyGeocoder.class)
    public void tracksLocationAndSendsItWithItsGeotagsAndPrivacy() throws Exception {
        // The coarse location permission is granted before background reporting is turned on.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        DPNS dpns = DPNS.getInstance(context);
        PushServer.Device device = register(dpns);
        dpns.enableAutomaticBackgroundLocationReporting();
        assertTrue(dpns.isAutomaticBackgroundLocationReportingEnabled());

        Address address = new Address(Locale.ROOT);
        address.setCountryCode("NL");
        address.setAdminArea("Noord-Holland");
        address.setLocality("Amsterdam");
        ShadowAnyGeocoder.addresses = Collections.singletonList(address);
        // This privacy level sends the country and the administrative area but not the locality,
        // so loc1 is absent.
        dpns.setLocationGeotagPrivacy(DPNSGeotagPrivacy.ADMINISTRATIVE_AREA);
        Location location = new Location("gps");
        location.setLatitude(52.37403);
        location.setLongitude(4.88969);
        // The coordinates arrive with fewer digits: 52.37403 as "52.374" and 4.88969 as "4.89".
        dpns.sendLocation(location);
        await(() -> device.location != null);
        assertEquals("52.374", device.location.get("latitude"));
        assertEquals("4.89", device.location.get("longitude"));
        assertEquals("NL", device.location.get("cc"));
        assertEquals("Noord-Holland", device.location.get("adm1"));
        assertFalse(device.location.containsKey("loc1"));

        dpns.disableAutomaticBackgroundLocationReporting();
        assertFalse(dpns.isAutomaticBackgroundLocationReportingEnabled());
        // Turning reporting off also removes the device's location from the server.
        await(() -> device.location == null);
    }

    @Test
    public void afterBootTheClientStartsAgainFromItsStoredConfiguration() throws Exception {
        DPNS.getInstance(context);
        // The first start fetches the configuration once.
        await(() -> server.configurationRequests() == 1);
        // The server's configuration changes after that fetch, and clearing the client then
        // forgets the client as a new process would.
        server.setConfiguration("ellano-android", json("{\"deliveryStatistics\":{\"enabled\":false}}"));
        clearClient();

        // The boot broadcast starts the client again, which makes a second configuration request
        // and picks up the new setting.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> !DPNSPreferences.getInstance(context).isDeliveryStatisticsSendingEnabled());
        assertEquals(2, server.configurationRequests());
    }
}
