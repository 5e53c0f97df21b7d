// Stand-in for the push API that the DPNS client calls (client API, ping API and remote
// configuration), which cannot be had here. It keeps in memory what the app sends: devices
// registered per app secret with their token, push and in-app flags and tags, pings, locations with
// their geotags, delivery statistics, and per device an inbox whose messages an operator posts
// (their HTML is served zipped). Base URL for the app: system property ellano.push.url.
// A plain socket server rather than com.sun.net.httpserver, whose header names come out as
// "X-pns-device-secret" and "Etag", under which the client does not look.
package stubs.push;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PushServer {
    public static final int DEFAULT_PORT = 8181;

    /** A registered installation of the app, addressed by the device secret the server gave it. */
    public static class Device {
        public final String appSecret;
        public String token;
        public boolean pushEnabled;
        public boolean inAppEnabled;
        public final Set<String> tags = new LinkedHashSet<>();
        public int pings;
        /** The last location: latitude, longitude and the geotags sent (cc, adm1, adm2, loc1, loc2, zip); null once cleared. */
        public Map<String, String> location;
        public final List<JsonObject> deliveryStatistics = new ArrayList<>();
        public final List<JsonObject> inbox = new ArrayList<>();

        Device(String appSecret) {
            this.appSecret = appSecret;
        }
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> configurations = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int configurationRequests;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new PushServer().start(port);
        System.out.println("push server on port " + port);
    }

    /** One request and the headers of its answer. */
    static class Exchange {
        String method;
        String[] path;
        final Map<String, String> requestHeaders = new HashMap<>();
        String body;
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
    }

    private ServerSocket socket;

    /** Starts on the port (0 picks a free one) and returns the port it listens on. */
    public int start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket connection = socket.accept()) {
                    serve(connection);
                } catch (IOException e) {
                    // the connection or the server was closed
                }
            }
        }, "push server");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public synchronized Device device(String deviceSecret) {
        return devices.get(deviceSecret);
    }

    public synchronized List<String> deviceSecrets() {
        return new ArrayList<>(devices.keySet());
    }

    public synchronized int configurationRequests() {
        return configurationRequests;
    }

    /** Sets the remote configuration of an app: {"location":{"enabled":..},"deliveryStatistics":{..},"inApp":{..},"encryption":{..}}. */
    public synchronized void setConfiguration(String appSecret, JsonObject configuration) {
        configurations.put(appSecret, configuration);
    }

    /**
     * Posts a message to a device's inbox: {"id", "title", "text", "retain", "popup", "format",
     * "priority", "extra", "html"}. A message with HTML gets a ZIP with index.html to download and the
     * page itself at its "extracted" URL. It expires after 30 days.
     */
    public synchronized JsonObject postInboxMessage(String deviceSecret, JsonObject message, String baseUrl) throws IOException {
        Device device = devices.get(deviceSecret);
        if (device == null) throw new IllegalArgumentException("unknown device " + deviceSecret);
        JsonObject item = message.deepCopy();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        long now = System.currentTimeMillis();
        item.addProperty("timestamp", format.format(new Date(now)));
        item.addProperty("expiry", format.format(new Date(now + TimeUnit.DAYS.toMillis(30))));
        if (item.has("html")) {
            String id = item.get("id").getAsString();
            byte[] html = item.remove("html").getAsString().getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("index.html"));
                out.write(html);
                out.closeEntry();
            }
            files.put(id + ".zip", zip.toByteArray());
            files.put(id + "/index.html", html);
            item.addProperty("zip", baseUrl + "files/" + id + ".zip");
            item.addProperty("extracted", baseUrl + "files/" + id + "/index.html");
        }
        device.inbox.add(item);
        return item;
    }

    /** Reads one HTTP/1.1 request, answers it and closes the connection. */
    private void serve(Socket connection) throws IOException {
        InputStream in = new BufferedInputStream(connection.getInputStream());
        Exchange ex = new Exchange();
        String[] requestLine = readLine(in).split(" ");
        ex.method = requestLine[0];
        String rawPath = requestLine[1].split("\\?")[0];
        ex.path = rawPath.replaceFirst("^/+", "").split("/");
        for (int i = 0; i < ex.path.length; i++) ex.path[i] = URLDecoder.decode(ex.path[i], "UTF-8");
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            String[] header = line.split(":", 2);
            ex.requestHeaders.put(header[0].trim().toLowerCase(Locale.ROOT), header[1].trim());
        }
        byte[] body = new byte[Integer.parseInt(ex.requestHeaders.getOrDefault("content-length", "0"))];
        for (int n = 0; n < body.length; ) n += Math.max(0, in.read(body, n, body.length - n));
        ex.body = new String(body, StandardCharsets.UTF_8);
        int status;
        byte[] answer = new byte[0];
        try {
            synchronized (this) {
                Object result = route(ex, ex.path, ex.body);
                if (result instanceof Integer) {
                    status = (Integer) result;
                } else {
                    status = 200;
                    answer = result instanceof byte[] ? (byte[]) result : String.valueOf(result).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + (status < 300 ? "OK" : "Error") + "\r\n");
        ex.responseHeaders.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
        head.append("Content-Length: ").append(answer.length).append("\r\nConnection: close\r\n\r\n");
        OutputStream out = connection.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(answer);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    /** Answers a request: an Integer is a status without body, anything else a body with 200. */
    private Object route(Exchange ex, String[] path, String body) throws IOException {
        String base = "http://" + ex.requestHeaders.get("host") + "/";
        if (path[0].equals("configurations") && path.length == 3) {
            String appSecret = path[1];
            if (!appSecret.equals(basicSecret(ex))) return 401;
            configurationRequests++;
            JsonObject configuration = configurations.getOrDefault(appSecret, defaultConfiguration());
            String eTag = "\"" + Integer.toHexString(configuration.toString().hashCode()) + "\"";
            ex.responseHeaders.put("ETag", eTag);
            return eTag.equals(ex.requestHeaders.get("if-none-match")) ? (Object) 304 : configuration;
        }
        if (path[0].equals("files")) {
            byte[] file = files.get(String.join("/", Arrays.copyOfRange(path, 1, path.length)));
            return file != null ? file : 404;
        }
        if (path[0].equals("admin") && path.length == 3 && path[1].equals("inbox")) {
            return postInboxMessage(path[2], JsonParser.parseString(body).getAsJsonObject(), base);
        }
        if (!path[0].equals("api") || path.length < 3) return 404;
        String call = path[1];
        if (call.equals("sync")) return sync(ex, path[2], body);
        Device device = devices.get(path[2]);
        if (device == null) return 404;
        switch (call) {
            case "ping":
                device.pings++;
                return 200;
            case "location":
                return location(device, path);
            case "delivery":
                for (JsonElement status : JsonParser.parseString(body).getAsJsonArray()) {
                    device.deliveryStatistics.add(status.getAsJsonObject());
                }
                return 200;
            case "inbox":
                JsonArray items = new JsonArray();
                device.inbox.forEach(items::add);
                return items;
            default:
                return 404;
        }
    }

    /**
     * PUT sync/android registers a new installation (with the app secret as credentials) and gives
     * it a device secret; PUT sync/(device secret) updates it; GET sync/(device secret) answers its tags.
     */
    private Object sync(Exchange ex, String address, String body) {
        Device device = devices.get(address);
        if (ex.method.equals("GET")) {
            if (device == null) return 404;
            JsonObject answer = new JsonObject();
            JsonArray tags = new JsonArray();
            device.tags.forEach(tags::add);
            answer.add("tags", tags);
            return answer;
        }
        int status = 200;
        if (device == null) {
            String appSecret = basicSecret(ex);
            if (!address.equals("android") || appSecret == null) return 401;
            String deviceSecret = UUID.randomUUID().toString();
            device = new Device(appSecret);
            devices.put(deviceSecret, device);
            ex.responseHeaders.put("X-PNS-Device-Secret", deviceSecret);
            status = 201;
        }
        JsonObject registration = JsonParser.parseString(body).getAsJsonObject();
        device.token = registration.has("token") ? registration.get("token").getAsString() : null;
        device.pushEnabled = registration.get("push_enabled").getAsBoolean();
        device.inAppEnabled = registration.get("in_app_enabled").getAsBoolean();
        device.tags.clear();
        if (registration.has("tags")) {
            for (JsonElement tag : registration.getAsJsonArray("tags")) device.tags.add(tag.getAsString());
        }
        return status;
    }

    /** location/(secret)/(lat)/(lng)/(geotag=value)... stores a location; location/(secret)/clear clears it. */
    private Object location(Device device, String[] path) {
        if (path.length == 4 && path[3].equals("clear")) {
            device.location = null;
            return 200;
        }
        if (path.length < 5) return 400;
        Map<String, String> location = new LinkedHashMap<>();
        location.put("latitude", path[3]);
        location.put("longitude", path[4]);
        for (int i = 5; i < path.length; i++) {
            String[] geotag = path[i].split("=", 2);
            location.put(geotag[0], decode(geotag[1]));
        }
        device.location = location;
        return 200;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject defaultConfiguration() {
        JsonObject configuration = new JsonObject();
        for (String feature : new String[]{"inApp", "location", "deliveryStatistics"}) {
            JsonObject toggle = new JsonObject();
            toggle.addProperty("enabled", true);
            configuration.add(feature, toggle);
        }
        JsonObject encryption = new JsonObject();
        encryption.addProperty("enabled", false);
        configuration.add("encryption", encryption);
        return configuration;
    }

    /** The secret of "Authorization: Basic base64(secret:(secret))", or null. */
    private static String basicSecret(Exchange ex) {
        String authorization = ex.requestHeaders.get("authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        return credentials.startsWith("secret:") ? credentials.substring(7) : null;
    }
}
