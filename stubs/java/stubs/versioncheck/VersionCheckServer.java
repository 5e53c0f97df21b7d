// Stand-in for the app-version check service (not reachable here). It keeps a table of apps with
// their latest and minimum supported versions, store URL and update message, and answers
// GET /appconfig/api/versionCheck/v3/appId/{app}/appVersion/{version}/osVersion/{os}/lang/{lang}:
// 200 with {} when the version is current, 200 with url, message and mandatory when an update is
// offered (mandatory below the minimum version), 204 for an app it does not know, 400 for a bad
// path. The table is a properties file (<app>.latest, <app>.minimum, <app>.url, <app>.message
// and <app>.message.<lang>), by default stubs/data/versioncheck/versions.properties; the port is
// 8183 unless given.
package stubs.versioncheck;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionCheckServer {
    private static final Pattern PATH = Pattern.compile(
            "/appconfig/api/versionCheck/v3/appId/([^/]+)/appVersion/([^/]+)/osVersion/([^/]+)/lang/([^/]+)");

    private final Properties table;
    private final HttpServer server;

    public VersionCheckServer(int port, Properties table) throws IOException {
        this.table = table;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Properties table = new Properties();
        try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "stubs/data/versioncheck/versions.properties")) {
            table.load(in);
        }
        new VersionCheckServer(args.length > 0 ? Integer.parseInt(args[0]) : 8183, table);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("GET") || !m.matches()) {
            send(exchange, 400, "bad request", "{}");
            return;
        }
        String app = m.group(1);
        String version = m.group(2);
        String lang = m.group(4);
        String latest = table.getProperty(app + ".latest");
        if (latest == null) {
            send(exchange, 204, "unknown app " + app, null);
            return;
        }
        if (compare(version, latest) >= 0) {
            send(exchange, 200, "up to date", "{}");
            return;
        }
        boolean mandatory = compare(version, table.getProperty(app + ".minimum", "0")) < 0;
        String message = table.getProperty(app + ".message." + lang, table.getProperty(app + ".message", ""));
        send(exchange, 200, mandatory ? "mandatory update" : "optional update",
                "{\"url\":\"" + json(table.getProperty(app + ".url", "")) + "\",\"message\":\"" + json(message)
                        + "\",\"mandatory\":" + mandatory + ",\"latestVersion\":\"" + json(latest) + "\"}");
    }

    /** Compares dotted versions number by number, so 1.10 is above 1.9; missing parts count as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String message, String json) throws IOException {
        exchange.getResponseHeaders().set("appconfig-message", message);
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
