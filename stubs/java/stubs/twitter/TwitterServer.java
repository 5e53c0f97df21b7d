// Stand-in for the Twitter API endpoints the app's Twitter clients call (not reachable here):
// issues app-only bearer tokens and guest tokens and checks them, checks OAuth 1.0a signatures of
// user requests, and answers statuses/show from the tweets it keeps. Apps, user tokens and tweets
// come from a properties file (consumer.<key>=<secret>, token.<token>=<secret>, tweet.<id>=<text>),
// by default stubs/data/twitter/accounts.properties; the port is 8184 unless given.
package stubs.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TwitterServer {
    private static final long TIMESTAMP_WINDOW_SECONDS = 300;

    private final Properties data;
    private final HttpServer server;
    /** Bearer token to the consumer key it was issued to. */
    private final Map<String, String> bearerTokens = new ConcurrentHashMap<>();
    private final Set<String> guestTokens = ConcurrentHashMap.newKeySet();

    public TwitterServer(int port, Properties data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "stubs/data/twitter/accounts.properties")) {
            data.load(in);
        }
        new TwitterServer(args.length > 0 ? Integer.parseInt(args[0]) : 8184, data);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Revokes every guest token issued so far, as the real service does when they expire. */
    public void expireGuestTokens() {
        guestTokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            if (path.equals("/oauth2/token") && method.equals("POST")) {
                String consumerKey = checkBasic(authorization);
                if (consumerKey == null || !"client_credentials".equals(parseForm(body).get("grant_type"))) {
                    send(exchange, 403, error(99, "Unable to verify your credentials"));
                    return;
                }
                String bearer = UUID.randomUUID().toString().replace("-", "");
                // Each token request mints a new random bearer token, while the real endpoint
                // hands back the same outstanding token for an app until it is invalidated.
                bearerTokens.put(bearer, consumerKey);
                send(exchange, 200, "{\"token_type\":\"bearer\",\"access_token\":\"" + bearer + "\"}");
            } else if (path.equals("/1.1/guest/activate.json") && method.equals("POST")) {
                if (bearer(authorization) == null) {
                    send(exchange, 401, error(89, "Invalid or expired token."));
                    return;
                }
                // Guest tokens here never lapse on their own; only expireGuestTokens or a restart
                // drops them.
                String guestToken = Long.toString(System.nanoTime());
                guestTokens.add(guestToken);
                send(exchange, 200, "{\"guest_token\":\"" + guestToken + "\"}");
            } else if (path.equals("/1.1/statuses/show.json") && method.equals("GET")) {
                int status = checkRequest(exchange, authorization, body);
                if (status != 200) {
                    send(exchange, status, error(status == 403 ? 239 : 89, "Bad guest token or signature."));
                    return;
                }
                String id = parseForm(exchange.getRequestURI().getRawQuery()).get("id");
                String text = id == null ? null : data.getProperty("tweet." + id);
                if (text == null) {
                    send(exchange, 404, error(144, "No status found with that ID."));
                    return;
                }
                // The reply carries only id, id_str and text, a small part of the tweet object the
                // real endpoint returns, and the text escapes nothing but backslashes and quotes.
                send(exchange, 200, "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":\""
                        + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
            } else {
                send(exchange, 404, error(34, "Sorry, that page does not exist."));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(0, String.valueOf(e.getMessage())));
        }
    }

    /** 200 for a valid guest or signed user request, 403 for a bad guest token, 401 otherwise. */
    private int checkRequest(HttpExchange exchange, String authorization, String body) {
        if (authorization == null) {
            return 401;
        }
        if (authorization.startsWith("OAuth ")) {
            return checkSignature(exchange, authorization, body) ? 200 : 401;
        }
        if (bearer(authorization) == null) {
            return 401;
        }
        String guestToken = exchange.getRequestHeaders().getFirst("x-guest-token");
        return guestToken != null && guestTokens.contains(guestToken) ? 200 : 403;
    }

    private String bearer(String authorization) {
        if (authorization == null || !authorization.toLowerCase().startsWith("bearer ")) {
            return null;
        }
        return bearerTokens.get(authorization.substring(7));
    }

    private String checkBasic(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String key = decode(credentials.substring(0, colon));
        String secret = data.getProperty("consumer." + key);
        return secret != null && secret.equals(decode(credentials.substring(colon + 1))) ? key : null;
    }

    private boolean checkSignature(HttpExchange exchange, String authorization, String body) {
        Map<String, String> oauth = new HashMap<>();
        for (String part : authorization.substring(6).split(",")) {
            String[] pair = part.trim().split("=", 2);
            oauth.put(decode(pair[0]), decode(pair[1].replace("\"", "")));
        }
        String consumerSecret = data.getProperty("consumer." + oauth.get("oauth_consumer_key"));
        String tokenSecret = data.getProperty("token." + oauth.get("oauth_token"));
        String signature = oauth.remove("oauth_signature");
        if (consumerSecret == null || tokenSecret == null || signature == null
                || Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(oauth.get("oauth_timestamp"))) > TIMESTAMP_WINDOW_SECONDS) {
            return false;
        }
        List<String> params = new ArrayList<>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            params.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        }
        addParams(params, exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            addParams(params, body);
        }
        params.sort(null);
        String host = exchange.getRequestHeaders().getFirst("Host");
        // The base URL uses http and the Host header, matching how this server is reached, whereas
        // requests to the real API are signed over https.
        String baseUrl = "http://" + host.toLowerCase() + exchange.getRequestURI().getRawPath();
        String baseString = exchange.getRequestMethod() + "&" + encode(baseUrl) + "&" + encode(String.join("&", params));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static void addParams(List<String> params, String raw) {
        for (Map.Entry<String, String> e : parseForm(raw).entrySet()) {
            params.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    private static String error(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message.replace("\"", "'") + "\"}]}";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
