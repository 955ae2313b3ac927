/*
 * Stand-in for the app's backend: a small HTTP server (the JDK's com.sun.net.httpserver and Gson)
 * that serves the paths the app, its gamification SDK, its engagement SDK and its analytics
 * uploader call, with its seed data read from stubs/server/data.json. This class is the plumbing:
 * start and stop, the c_game settings, prefixes, Basic credentials, request parsing and replies.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer extends Json {

    /** Path prefixes, one per base URL the app reads from c_game. */
    public static final String API = "/api", OFFLINE = "/offline", HISTORY = "/history",
            ANALYTICS = "/analytics", MESSAGING = "/messaging", FILES = "/files", TRAVEL = "/travel";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;

    private StubServer(int port, File dataFile) throws IOException {
        backend = new Backend(JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0: a free one), with fresh state read from the data file. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, dataFile());
    }

    /** Starts on a free loopback port and points every c_game setting the app reads at it. */
    public static StubServer startForApp() throws IOException {
        StubServer server = start(0);
        for (Map.Entry<String, String> e : server.settings().entrySet()) System.setProperty(e.getKey(), e.getValue());
        return server;
    }

    /** The c_game.* system properties (read by the native stand-in) that lead the app here. */
    public Map<String, String> settings() {
        String root = rootUrl();
        Map<String, String> p = new LinkedHashMap<>();
        p.put("c_game.getBaseUrlOnline", root);
        p.put("c_game.getBundleUrlOnline", API);
        p.put("c_game.getBaseUrlOfline", root + OFFLINE);
        p.put("c_game.getBundleUrlOffline", "");
        p.put("c_game.getAnalyticsUrl", root + ANALYTICS);
        p.put("c_game.getMessagingUrl", root + MESSAGING);
        p.put("c_game.getRedemptionHistoryUrl", root + HISTORY);
        p.put("c_game.getU", backend.setting("basic_user"));
        p.put("c_game.getUP", backend.setting("basic_password"));
        p.put("c_game.getHermezKey", backend.setting("company_key"));
        p.put("c_game.getX", backend.setting("company_key"));
        return p;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in on " + server.rootUrl() + "; the app's settings:");
        for (Map.Entry<String, String> e : server.settings().entrySet()) System.out.println("  -D" + e.getKey() + "=" + e.getValue());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, without a prefix. */
    public String rootUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- for tests only (no HTTP endpoint does these) ----

    /** Puts a product into a user's data, as a completed purchase would. */
    public void grantProduct(String email, long productId) {
        synchronized (backend) {
            backend.grantProduct(email, productId);
        }
    }

    /** A copy of a user's record, or null. */
    public JsonObject user(String email) {
        synchronized (backend) {
            JsonObject u = backend.userByEmail(email);
            return u == null ? null : u.deepCopy();
        }
    }

    /**
     * Copies of what the server recorded, by kind: "redemptions", "shares", "password_resets",
     * "key_checks", "hotel_enquiries", "smiles_purchases", "buy_backs", "analytics", "engagement", "uploads", "sign_outs",
     * "outlets" (the outlet list queries).
     */
    public List<JsonObject> received(String kind) {
        synchronized (backend) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject o : backend.records(kind)) copy.add(o.deepCopy());
            return copy;
        }
    }

    // ---- plumbing ----

    private static File dataFile() {
        String configured = System.getProperty("stubserver.data");
        if (configured != null && !configured.isEmpty()) return new File(configured);
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/data.json");
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("stubs/server/data.json not found; set -Dstubserver.data=<path>");
    }

    private void serve(HttpExchange ex) throws IOException {
        Req req;
        String base = null;
        try {
            req = Req.read(ex);
        } catch (RuntimeException e) {
            reply(ex, 400, "application/json; charset=utf-8", new ApiError(400, "Bad request: " + e.getMessage()).body());
            return;
        }
        // the travel partner's booking page, which the app's web view opens without credentials
        if (req.path.startsWith(TRAVEL + "/")) {
            reply(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Getaways</h1><p>Book a hotel night.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (String prefix : new String[]{API, OFFLINE, HISTORY, ANALYTICS, MESSAGING, FILES}) {
            if (req.path.equals(prefix) || req.path.startsWith(prefix + "/")) {
                base = prefix;
                req.path = req.path.substring(prefix.length());
                break;
            }
        }
        // Every request the app sends through ApiClient carries Basic credentials; the engagement
        // SDK, the gamification SDK's three calls (under the app's base) and images send none.
        boolean gamification = (API.equals(base) || OFFLINE.equals(base)) && req.path.matches("/(getlevelsinfo|getbadgesinfo|get_smiles)");
        boolean open = gamification || MESSAGING.equals(base) || FILES.equals(base);
        JsonObject answer;
        int status = 200;
        if (!open && !authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stub-server\"");
            status = 401;
            answer = new ApiError(401, "Unauthorized").body();
        } else {
            try {
                synchronized (backend) {
                    if (base == null) throw new ApiError(404, "No such path: " + req.path);
                    if (FILES.equals(base)) {
                        byte[] file = backend.file(req.path.substring(1));
                        if (file == null) throw new ApiError(404, "No such file");
                        reply(ex, 200, "image/jpeg", file);
                        return;
                    }
                    answer = MESSAGING.equals(base) ? backend.sdk.messaging(req)
                            : ANALYTICS.equals(base) ? backend.sdk.analytics(req)
                            : gamification ? backend.sdk.gamification(req)
                            : HISTORY.equals(base) ? backend.history(req) : backend.app(req, rootUrl());
                }
            } catch (ApiError e) {
                status = e.status;
                answer = e.body();
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = new ApiError(500, "Server error: " + e).body();
            }
        }
        reply(ex, status, "application/json; charset=utf-8", answer);
    }

    private boolean authorized(String header) {
        if (header == null || !header.trim().startsWith("Basic ")) return false;
        try {
            // trimmed and MIME-decoded: a value encoded with line breaks still counts
            String pair = new String(Base64.getMimeDecoder().decode(header.trim().substring(6)), StandardCharsets.UTF_8);
            return pair.equals(backend.setting("basic_user") + ":" + backend.setting("basic_password"));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static void reply(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : GSON.toJson((JsonElement) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** One request: its path below the prefix, and its query, form, JSON or multipart fields. */
    static class Req {
        String method, path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json;

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = ex.getRequestURI().getRawPath();
            r.parseForm(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            byte[] body = out.toByteArray();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/form-data")) {
                r.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (text.startsWith("{")) {
                r.json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                    r.add(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                r.parseForm(text);
            }
            return r;
        }

        private void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) add(decode(eq < 0 ? pair : pair.substring(0, eq)).trim(), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** Fields become params, file parts go to files; bytes are kept as sent. */
        private void parseMultipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + boundary;
            for (int pos = all.indexOf(delimiter); pos >= 0 && !all.startsWith("--", pos + delimiter.length()); ) {
                int start = pos + delimiter.length(), next = all.indexOf("\r\n" + delimiter, start);
                if (next < 0) break;
                String part = all.substring(start, next);
                int headerEnd = part.indexOf("\r\n\r\n");
                String headers = headerEnd < 0 ? "" : part.substring(0, headerEnd), name = attribute(headers, "name");
                if (name != null) {
                    String content = part.substring(headerEnd + 4);
                    // the app's uploader ends its last part with one CRLF more than the delimiter takes
                    if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                    byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    if (attribute(headers, "filename") != null) files.put(name, bytes);
                    else add(name, new String(bytes, StandardCharsets.UTF_8));
                }
                pos = next + 2;
            }
        }

        private static String attribute(String headers, String name) {
            int i = headers.indexOf(" " + name + "=\"");
            if (i < 0) i = headers.indexOf(";" + name + "=\"");
            int start = i + name.length() + 3;
            return i < 0 ? null : headers.substring(start, headers.indexOf('"', start));
        }

        /** The last value sent under the key (the body's, when both query and body have it). */
        String get(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
        }

        String get(String key, String fallback) {
            String v = get(key);
            return v == null || v.isEmpty() ? fallback : v;
        }

        List<String> all(String key) {
            return params.containsKey(key) ? params.get(key) : new ArrayList<String>();
        }

        /** Values sent as key[0], key[1], ... in index order. */
        List<String> indexed(String key) {
            List<String> out = new ArrayList<>();
            for (int i = 0; get(key + "[" + i + "]") != null; i++) out.add(get(key + "[" + i + "]"));
            return out;
        }

        String require(String key) {
            String v = get(key);
            if (v == null || v.trim().isEmpty()) throw new ApiError(400, "Missing " + key + ".");
            return v.trim();
        }

        /** Every field, by its last value, and when it came: what the server records. */
        JsonObject fields() {
            JsonObject o = new JsonObject();
            for (String k : params.keySet()) o.addProperty(k, get(k));
            o.addProperty("received", now());
            return o;
        }
    }
}
