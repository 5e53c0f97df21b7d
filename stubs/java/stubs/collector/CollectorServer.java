// Stand-in for the event collectors the kit sends to (Krux, the content-analytics SDK, RATAS, comScore,
// Tune), which cannot be had here; see the class comment.
package stubs.collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the event collectors the kit sends to (Krux, the content-analytics SDK, RATAS, the
 * analytics backends). It keeps every request it receives in memory, and answers from tables it
 * keeps: RATAS key-values per client id and Krux segments per config id, both set with PUT.
 * Start: java stubs.collector.CollectorServer [port] (default 8185).
 */
public class CollectorServer {

    public static final int DEFAULT_PORT = 8185;

    /** One received request. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final String cookies;

        Received(String method, String path, String query, String body, String cookies) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.cookies = cookies;
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + " " + body;
        }
    }

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final Map<String, String> ratas = new ConcurrentHashMap<>();
    private final Map<String, String> segments = new ConcurrentHashMap<>();

    public CollectorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CollectorServer server = new CollectorServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Collector listening on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the RATAS answer for a path below /ratas/, e.g. "shogun/client-1". */
    public void putRatas(String path, String json) {
        ratas.put(path, json);
    }

    /** Sets the Krux segments (comma separated) of a config id. */
    public void putSegments(String configId, String segmentList) {
        segments.put(configId, segmentList);
    }

    /**
     * The requests received so far whose path starts with the prefix.
     */
    public List<Received> received(String pathPrefix) {
        List<Received> result = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.startsWith(pathPrefix)) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    /**
     * Waits up to the timeout for a request under the prefix; null if none came.
     */
    public Received await(String pathPrefix, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (Received r : received) {
                    if (r.path.startsWith(pathPrefix)) {
                        return r;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Received request = new Received(method, path, exchange.getRequestURI().getRawQuery(), body,
                exchange.getRequestHeaders().getFirst("Cookie"));
        synchronized (received) {
            received.add(request);
            received.notifyAll();
        }

        if (path.startsWith("/ratas/")) {
            String client = path.substring("/ratas/".length());
            if ("PUT".equals(method)) {
                ratas.put(client, body);
                answer(exchange, 204, null);
            } else {
                String data = ratas.get(client);
                answer(exchange, data != null ? 200 : 404, data != null ? data : "{}");
            }
        } else if (path.startsWith("/krux/segments/")) {
            String config = path.substring("/krux/segments/".length());
            if ("PUT".equals(method)) {
                segments.put(config, body);
                answer(exchange, 204, null);
            } else {
                String data = segments.get(config);
                answer(exchange, 200, data != null ? data : "");
            }
        } else if (path.startsWith("/cxense/")) {
            answer(exchange, 200, "{}");
        } else {
            // Pixel and event endpoints answer "no content".
            answer(exchange, 204, null);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body != null ? body.getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
