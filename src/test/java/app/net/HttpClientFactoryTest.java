/*
 * Checks HttpClientFactory against a local HttpServer that sets a session cookie on /login and
 * echoes back whatever Cookie header it receives. With a cookie handler the client must send the
 * cookie on later calls and use 20-second timeouts; with logging consent on and no handler it must
 * log bodies and keep no cookies. ConsentHolder.loggingEnabled is static, so every test sets it
 * before creating a client and stopServer resets it.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasalor.kit.base.ConsentHolder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientFactoryTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Reset before each test because the flag is process-wide and a previous test may have set
        // it.
        ConsentHolder.loggingEnabled = false;
        // Bound to loopback on port 0 so the system picks a free port; get() reads the real port
        // back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // String.valueOf(null) is "null", so a body of "null" means the request carried no
            // Cookie header.
            byte[] body = String.valueOf(cookie).getBytes(StandardCharsets.UTF_8);
            // Sends the exact byte length so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        ConsentHolder.loggingEnabled = false;
    }

    /**
     * Builds the URL from the bound port on each call; try-with-resources closes the response so
     * its connection is released.
     */
    private String get(OkHttpClient client, String path) throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + path).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void clientKeepsTheHandlersCookiesWithItsTimeouts() throws Exception {
        // A CookieManager given a null store uses its default in-memory store, and ACCEPT_ALL
        // keeps the cookie from 127.0.0.1.
        OkHttpClient client = HttpClientFactory.createClient(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // The first call has no cookie yet; the next call must send back the one /login set.
        assertEquals("null", get(client, "/login"));
        assertEquals("session=abc", get(client, "/me"));
        assertEquals(20_000, client.connectTimeoutMillis());
        assertEquals(20_000, client.readTimeoutMillis());
        // With logging consent off, no interceptor is added.
        assertTrue(client.interceptors().isEmpty());
    }

    @Test
    public void loggingConsentAddsBodyLoggingAndNoHandlerKeepsNoCookies() throws Exception {
        // Set before createClient, since the test expects the logging interceptor to be present in
        // the client it returns.
        ConsentHolder.loggingEnabled = true;
        OkHttpClient client = HttpClientFactory.createClient(null);
        assertEquals(CookieJar.NO_COOKIES, client.cookieJar());
        assertEquals(HttpLoggingInterceptor.Level.BODY, ((HttpLoggingInterceptor) client.interceptors().get(0)).getLevel());
        // Even after /login sets a cookie, NO_COOKIES sends none, so both calls read "null".
        assertEquals("null", get(client, "/login"));
        assertEquals("null", get(client, "/me"));
    }
}
