// Stand-in for the content server: the real one is outside code that can't be had here. This is a
// small working replacement (JDK only) serving the endpoints the SDK talks to under /api/, with
// every answer computed from the data folder (re-read on each request) and the request itself.
// See stubs/server/data/README.md for the data and the endpoints.
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ContentServer {

    private static final int SLOW_CHUNK = 64;
    private static final int SLOW_PAUSE_MILLIS = 25;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer http;
    private final ExecutorService executor;
    private final File dataDir;
    private final File eventsDir;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private ContentServer(HttpServer http, ExecutorService executor, File dataDir, File eventsDir) {
        this.http = http;
        this.executor = executor;
        this.dataDir = dataDir;
        this.eventsDir = eventsDir;
    }

    /**
     * Starts the server on 127.0.0.1. port 0 picks a free port (see {@link #port()}). eventsDir
     * receives events.jsonl (created when needed); it may be null to keep the events in memory only.
     */
    public static ContentServer start(int port, File dataDir, File eventsDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        ContentServer server = new ContentServer(http, executor, dataDir, eventsDir);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/api/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The raw JSON bodies of the accepted POST /api/statistics/v1/events requests, oldest first. */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java stubs.server.ContentServer <port> <dataDir> <eventsDir>");
            System.exit(2);
        }
        ContentServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("ContentServer listening on " + server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (HttpError e) {
            sendJson(ex, e.code, obj("error", e.getMessage()));
        } catch (Exception e) {
            sendJson(ex, 500, obj("error", "internal error: " + e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/api/")) throw new HttpError(404, "not found");
        List<String> s = new ArrayList<>();
        for (String part : path.substring(5).split("/")) if (!part.isEmpty()) s.add(part);
        boolean get = method.equals("GET") || method.equals("HEAD");
        boolean post = method.equals("POST");
        String base = "http://" + host(ex) + "/api/";

        if (s.size() == 3 && s.get(0).equals("statistics") && s.get(1).equals("v1") && s.get(2).equals("events") && post) {
            requireJwt(ex);
            postEvents(ex);
            return;
        }
        if (s.size() < 2 || !s.get(0).equals("content")) throw new HttpError(404, "not found");
        String kind = s.get(1);
        int n = s.size();
        if (kind.equals("token") && n == 2 && post) {
            token(ex);
        } else if (kind.equals("covers") && n == 3 && get) {
            sendFile(ex, new File(dataDir, "covers"), s.get(2), false, false);
        } else if (kind.equals("catalogs") && n == 2 && get) {
            requireJwt(ex);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : catalogs()) out.add(catalogJson(c, base));
            sendJson(ex, 200, out);
        } else if (kind.equals("catalogs") && n == 4 && get && (s.get(3).equals("items") || s.get(3).equals("groups"))) {
            requireJwt(ex);
            Map<String, Object> c = catalog(s.get(2));
            List<Object> out = new ArrayList<>();
            if (s.get(3).equals("items")) {
                for (Map<String, Object> item : objects(c.get("items"))) out.add(itemJson(item, base));
            } else {
                for (Map<String, Object> g : objects(c.get("groups"))) {
                    out.add(obj("url", base + "content/groups/" + g.get("slug") + "/", "slug", g.get("slug"),
                            "name", g.get("name"), "category", g.get("category"), "items", g.get("items")));
                }
            }
            sendJson(ex, 200, out);
        } else if (kind.equals("medias") && n == 4 && get && s.get(3).equals("components")) {
            requireJwt(ex);
            Map<String, Object> m = media(s.get(2));
            String file = str(m.get("file"));
            Object ext = m.get("extension") != null ? m.get("extension") : extension(file);
            sendJson(ex, 200, List.of(obj("url", base + "content/files/" + file,
                    "size", new File(dataDir, "files/" + file).length(), "extension", ext)));
        } else if (kind.equals("medias") && n == 4 && get && s.get(3).equals("key")) {
            requireJwt(ex);
            Map<String, Object> m = media(s.get(2));
            if (m.get("key") == null) throw new HttpError(404, "this media is not protected");
            sendJson(ex, 200, obj("key", m.get("key")));
        } else if (kind.equals("files") && n == 3 && get) {
            requireJwt(ex);
            sendFile(ex, new File(dataDir, "files"), s.get(2), flagged(s.get(2), "fail"), flagged(s.get(2), "slow"));
        } else {
            throw new HttpError(404, "not found");
        }
    }

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
    }

    // ---------------------------------------------------------------- token and JWT

    private void token(HttpExchange ex) throws Exception {
        Object parsed;
        try {
            parsed = Json.parse(body(ex));
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "malformed JSON: " + e.getMessage());
        }
        if (!(parsed instanceof Map) || !(map(parsed).get("credentials") instanceof Map)
                || !(map(parsed).get("app_id") instanceof String)
                || (map(parsed).get("user_metadata") != null && !(map(parsed).get("user_metadata") instanceof Map))) {
            throw new HttpError(400, "expected {\"credentials\":{...},\"app_id\":\"...\"}");
        }
        Map<String, Object> credentials = map(map(parsed).get("credentials"));
        Map<String, Object> accounts = accounts();
        String subject;
        if (credentials.get("token") instanceof String) {
            String token = str(credentials.get("token"));
            if (list(accounts.get("blocked")).contains(token)) throw new HttpError(403, "this token is blocked");
            if (!list(accounts.get("tokens")).contains(token)) throw new HttpError(401, "unknown token");
            subject = token;
        } else if (credentials.get("username") instanceof String && credentials.get("password") instanceof String) {
            subject = str(credentials.get("username"));
            boolean ok = false;
            for (Map<String, Object> u : objects(accounts.get("users"))) {
                ok |= subject.equals(u.get("username")) && credentials.get("password").equals(u.get("password"));
            }
            if (!ok) throw new HttpError(401, "wrong username or password");
        } else {
            throw new HttpError(400, "credentials need a token, or a username and a password");
        }
        long lifetime = ((Number) accounts.getOrDefault("token_lifetime_seconds", 3600L)).longValue();
        String header = b64(Json.write(obj("alg", "HS256", "typ", "JWT")).getBytes(StandardCharsets.UTF_8));
        String payload = b64(Json.write(obj("sub", subject, "app", map(parsed).get("app_id"),
                "exp", Instant.now().getEpochSecond() + lifetime)).getBytes(StandardCharsets.UTF_8));
        String signed = header + "." + payload;
        sendJson(ex, 200, obj("token", signed + "." + b64(hmac(str(accounts.get("secret")), signed))));
    }

    private void requireJwt(HttpExchange ex) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("JWT ")) throw new HttpError(401, "missing \"Authorization: JWT <token>\"");
        String[] parts = auth.substring(4).trim().split("\\.", -1);
        if (parts.length != 3) throw new HttpError(401, "malformed JWT");
        byte[] expected = hmac(str(accounts().get("secret")), parts[0] + "." + parts[1]);
        byte[] given;
        Object payload;
        try {
            given = Base64.getUrlDecoder().decode(parts[2]);
            payload = Json.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new HttpError(401, "malformed JWT");
        }
        if (!MessageDigest.isEqual(expected, given)) throw new HttpError(401, "bad JWT signature");
        if (!(payload instanceof Map) || !(map(payload).get("exp") instanceof Number)
                || ((Number) map(payload).get("exp")).longValue() <= Instant.now().getEpochSecond()) {
            throw new HttpError(401, "JWT expired");
        }
    }

    private static byte[] hmac(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---------------------------------------------------------------- events

    private void postEvents(HttpExchange ex) throws Exception {
        String body = body(ex);
        Object parsed;
        try {
            parsed = Json.parse(body);
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "malformed JSON: " + e.getMessage());
        }
        if (!(parsed instanceof Map) || !(map(parsed).get("events") instanceof List)) {
            throw new HttpError(400, "expected {\"events\":[...]}");
        }
        synchronized (events) {
            if (eventsDir != null) {
                Files.createDirectories(eventsDir.toPath());
                // Raw line breaks in valid JSON are only whitespace, so this keeps the body one line.
                String line = body.replace('\r', ' ').replace('\n', ' ') + "\n";
                Files.write(new File(eventsDir, "events.jsonl").toPath(), line.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            events.add(body);
        }
        sendJson(ex, 200, obj("received", ((List<?>) map(parsed).get("events")).size()));
    }

    // ---------------------------------------------------------------- data

    private Map<String, Object> accounts() throws IOException {
        return map(Json.parse(read(new File(dataDir, "accounts.json"))));
    }

    private List<Map<String, Object>> catalogs() throws IOException {
        return objects(map(Json.parse(read(new File(dataDir, "catalog.json")))).get("catalogs"));
    }

    private Map<String, Object> catalog(String uuid) throws Exception {
        for (Map<String, Object> c : catalogs()) if (uuid.equals(c.get("uuid"))) return c;
        throw new HttpError(404, "no catalog " + uuid);
    }

    private Map<String, Object> media(String uuid) throws Exception {
        for (Map<String, Object> c : catalogs())
            for (Map<String, Object> item : objects(c.get("items")))
                for (Map<String, Object> m : objects(item.get("medias")))
                    if (uuid.equals(m.get("uuid"))) return m;
        throw new HttpError(404, "no media " + uuid);
    }

    /**
     * True when a media of the catalog names this file and has the flag set: "fail": true makes
     * it fail, "slow": true sends it a few bytes at a time.
     */
    private boolean flagged(String file, String flag) throws IOException {
        for (Map<String, Object> c : catalogs())
            for (Map<String, Object> item : objects(c.get("items")))
                for (Map<String, Object> m : objects(item.get("medias")))
                    if (file.equals(m.get("file")) && Boolean.TRUE.equals(m.get(flag))) return true;
        return false;
    }

    private Map<String, Object> catalogJson(Map<String, Object> c, String base) {
        String url = base + "content/catalogs/" + c.get("uuid") + "/";
        return obj("uuid", c.get("uuid"), "name", c.get("name"), "url", url,
                "language", c.getOrDefault("language", "en"),
                "links", obj("items", url + "items/", "groups", url + "groups/"));
    }

    private Map<String, Object> itemJson(Map<String, Object> item, String base) throws Exception {
        List<Object> medias = new ArrayList<>();
        for (Map<String, Object> m : objects(item.get("medias"))) {
            String mediaUrl = base + "content/medias/" + m.get("uuid") + "/";
            boolean protectedMedia = m.get("key") != null;
            medias.add(obj("uuid", m.get("uuid"), "url", base + "content/files/" + m.get("file"),
                    "category", m.getOrDefault("category", "main"), "mime_type", m.get("mime_type"),
                    "type", m.get("type"), "total_size", new File(dataDir, "files/" + m.get("file")).length(),
                    "component_url", mediaUrl + "components/",
                    "key_url", protectedMedia ? mediaUrl + "key/" : null,
                    "protection", protectedMedia ? m.getOrDefault("protection", "aes") : null));
        }
        List<Object> visuals = new ArrayList<>();
        for (Map<String, Object> v : objects(item.get("covers"))) {
            visuals.add(obj("url", base + "content/covers/" + v.get("file"), "category", v.getOrDefault("category", "cover"),
                    "height", v.get("height"), "width", v.get("width"),
                    "size", new File(dataDir, "covers/" + v.get("file")).length()));
        }
        Object date = item.get("publish_date");
        if (date instanceof String) date = Instant.parse((String) date).toEpochMilli();
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(((Json.Obj) item).raw.getBytes(StandardCharsets.UTF_8));
        StringBuilder hash = new StringBuilder();
        for (byte b : sha1) hash.append(String.format("%02x", b));
        return obj("uuid", item.get("uuid"), "url", base + "content/items/" + item.get("uuid") + "/",
                "title", item.get("title"), "description", item.get("description"), "publish_date", date,
                "hash", hash.toString(), "type", item.getOrDefault("type", "publication"),
                "is_rtl", item.getOrDefault("is_rtl", false), "revision", item.getOrDefault("revision", 1L),
                "action_type", item.get("action_type"), "action_value", item.get("action_value"),
                "medias", medias, "visuals", visuals);
    }

    // ---------------------------------------------------------------- responses

    private void sendFile(HttpExchange ex, File dir, String name, boolean fail, boolean slow) throws Exception {
        if (fail) throw new HttpError(500, "this file fails on purpose");
        File file = new File(dir, name);
        if (name.contains("..") || name.contains("/") || name.contains("\\") || !file.isFile()) {
            throw new HttpError(404, "no file " + name);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", contentType(name));
        h.set("Accept-Ranges", "bytes");
        int from = 0, to = bytes.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            long start = Long.parseLong(m.group(1));
            long end = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(m.group(2)), bytes.length - 1);
            if (start >= bytes.length || end < start) {
                h.set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, new byte[0]);
                return;
            }
            from = (int) start;
            to = (int) end;
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        byte[] part = java.util.Arrays.copyOfRange(bytes, from, to + 1);
        if (!slow) {
            send(ex, code, part);
            return;
        }
        ex.sendResponseHeaders(code, part.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = 0; at < part.length; at += SLOW_CHUNK) {
                out.write(part, at, Math.min(SLOW_CHUNK, part.length - at));
                out.flush();
                Thread.sleep(SLOW_PAUSE_MILLIS);
            }
        }
    }

    private void sendJson(HttpExchange ex, int code, Object value) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(String name) {
        String ext = extension(name);
        switch (ext) {
            case "png": return "image/png";
            case "pdf": return "application/pdf";
            case "epub": return "application/epub+zip";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        if (!(o instanceof Map)) throw new IllegalStateException("expected a JSON object, got " + o);
        return (Map<String, Object>) o;
    }

    /** A JSON array as a list; missing → empty. */
    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    /** A JSON array of objects; missing → empty. */
    private static List<Map<String, Object>> objects(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object e : list(o)) out.add(map(e));
        return out;
    }

    /** An ordered object from key/value pairs; null values are left out. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Minimal JSON: parse gives Obj (a LinkedHashMap that keeps its source text), List, String,
     * Long or Double, Boolean and null; write leaves out null values of maps. Parse errors throw
     * IllegalArgumentException.
     */
    static final class Json {
        static final class Obj extends LinkedHashMap<String, Object> {
            private static final long serialVersionUID = 1L;
            String raw;
        }

        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw p.error("trailing text");
            return v;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at " + i);
        }

        private void ws() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++;
        }

        private char peek() {
            ws();
            if (i >= s.length()) throw error("unexpected end");
            return s.charAt(i);
        }

        private void expect(char c) {
            if (peek() != c) throw error("expected '" + c + "'");
            i++;
        }

        private Object value() {
            char c = peek();
            if (c == '{') {
                Obj o = new Obj();
                int start = i++;
                if (peek() != '}') {
                    do {
                        String key = string();
                        expect(':');
                        o.put(key, value());
                    } while (peek() == ',' && i++ >= 0);
                }
                expect('}');
                o.raw = s.substring(start, i);
                return o;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek() != ']') {
                    do {
                        l.add(value());
                    } while (peek() == ',' && i++ >= 0);
                }
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word.equals("true"));
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            try {
                return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
            } catch (NumberFormatException e) {
                throw error("bad value");
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) throw error("unterminated string");
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw error("bad escape");
                        try {
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException x) {
                            throw error("bad escape");
                        }
                        i += 4;
                        break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (e.getValue() == null) continue;
                    if (!first) b.append(',');
                    first = false;
                    write(b, e.getKey().toString());
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
