/*
 * Tests TwitterClientFactory and GuestAuthenticator against TwitterServer, a local stub started on
 * a free port for each test, whose Properties name the accepted consumer secret, user token secret
 * and tweet text. The guest client must add an x-guest-token header and get a new token after a
 * 401, the session client must sign with OAuth 1 using both secrets, and the authenticator must
 * retry only once. The server's address is put in ellano.twitter.url before each test and cleared
 * after.
 */
package twitter.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.twitter.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterClientFactoryTest {
    /**
     * Key and secret match the consumer.app-key entry given to the server, so requests made for
     * this app are accepted.
     */
    private static final TwitterAuthConfig APP = new TwitterAuthConfig("app-key", "app-secret");
    /**
     * Passed to the factory even though the stub server speaks plain HTTP.
     */
    private final SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    private TwitterServer server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        Properties data = new Properties();
        // Entries are keyed consumer.KEY, token.TOKEN and tweet.ID, each mapping to the secret the
        // server checks against or the text it returns.
        data.setProperty("consumer.app-key", "app-secret");
        data.setProperty("token.42-user", "user-secret");
        data.setProperty("tweet.7", "Tonight on TV");
        server = new TwitterServer(0, data);
        baseUrl = "http://127.0.0.1:" + server.getPort();
        System.setProperty("ellano.twitter.url", baseUrl);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("ellano.twitter.url");
    }

    @Test
    public void guestClientSendsGuestTokenAndRenewsItWhenForbidden() throws Exception {
        OkHttpClient client = TwitterClientFactory.createClient(new GuestSessionProvider(APP), sslSocketFactory);
        Request request = new Request.Builder().url(baseUrl + "/1.1/statuses/show.json?id=7").build();

        String firstToken;
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
            // The header is read from the request the response answers, because the client, not
            // this builder, adds it.
            firstToken = response.request().header("x-guest-token");
        }

        // From here the server refuses the old token: the first attempt gets 401, the
        // authenticator fetches a new token, and the retried request succeeds carrying it.
        server.expireGuestTokens();
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
            assertEquals(401, response.priorResponse().code());
            assertNotEquals(firstToken, response.request().header("x-guest-token"));
        }
    }

    @Test
    public void sessionClientSignsWithOAuth1Header() throws Exception {
        // The query holds a space and an exclamation mark, which the signature must encode the
        // same way the server does when it checks it.
        Request request = new Request.Builder().url(baseUrl + "/1.1/statuses/show.json?id=7&q=tv gids!").build();
        OkHttpClient client = TwitterClientFactory.createSessionClient(
                new Session<>(new TwitterAuthToken("42-user", "user-secret"), 42), APP, sslSocketFactory);
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
        }

        // Same token but a wrong secret: the signature no longer matches what the server computes
        // from token.42-user, so the request ends in 401.
        OkHttpClient wrongSecret = TwitterClientFactory.createSessionClient(
                new Session<>(new TwitterAuthToken("42-user", "other-secret"), 42), APP, sslSocketFactory);
        try (Response response = wrongSecret.newCall(request).execute()) {
            assertEquals(401, response.code());
        }
    }

    @Test
    public void authenticatorRetriesOnlyTheFirstFailure() throws Exception {
        Request request = new Request.Builder().url(baseUrl + "/1.1/statuses/show.json?id=7")
                .header("Authorization", "bearer old").header("x-guest-token", "old").build();
        Response first = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(401).message("").build();
        // second already has a prior response, so one retry has happened; authenticate returning
        // null tells OkHttp to stop and hand the 401 back.
        Response second = first.newBuilder().priorResponse(first).build();
        assertNull(new GuestAuthenticator(new GuestSessionProvider(APP)).authenticate(null, second));
    }

    @Test
    public void authenticatorGivesGuestHeadersToARequestSentWithout() throws Exception {
        Request request = new Request.Builder().url(baseUrl + "/1.1/statuses/show.json?id=7").build();
        // A request that went out with no guest headers and failed with 401 must come back from
        // authenticate carrying x-guest-token.
        Response failed = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(401).message("").build();
        assertNotNull(new GuestAuthenticator(new GuestSessionProvider(APP)).authenticate(null, failed).header("x-guest-token"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void sessionClientNeedsASession() {
        // A null session must be rejected at once with IllegalArgumentException.
        TwitterClientFactory.createSessionClient(null, APP, sslSocketFactory);
    }
}
