/*
 * Runs an HTTP server on the loopback address that records each request for later inspection or
 * waiting. It answers /api/v1/ calls through Api while holding a lock on that Api's state, serves
 * stored files for GET and HEAD, and keeps form-upload files for POST. After setDown(true), every
 * reply is a 503, and reset() drops all changes.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in game server on 127.0.0.1: API under /api/v1/..., CDN files as GET /<host>/<key>
 * (from cdn/ or earlier uploads), S3 form uploads as POST /<host>/.
 */
public final class GameServer {
    public record Recorded(String method, String path, String query, String body, Map<String, List<String>> headers) {
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }
    }

    private final HttpServer http;
    private final Path dataDir;
    private volatile GameState state;
    private volatile Api api;
    private final List<Recorded> log = new CopyOnWriteArrayList<>();
    private volatile boolean down;

    private GameServer(HttpServer http, Path dataDir) throws IOException {
        this.http = http;
        this.dataDir = dataDir;
        reset();
    }

    /** Back to the sample data, as a newly started server: joined teams and events are dropped. */
    public void reset() throws IOException {
        GameState fresh = new GameState(dataDir);
        api = new Api(fresh);
        state = fresh;
        down = false;
    }

    public static GameServer start(int port) throws IOException { return start(port, dataDir()); }

    public static GameServer start(int port, Path dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        GameServer s = new GameServer(http, dataDir);
        http.createContext("/", s::serve);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return s;
    }

    /** -Dstubserver.dir, else stubs/server found from the working directory upwards. */
    static Path dataDir() {
        String d = System.getProperty("stubserver.dir");
        if (d != null) return Path.of(d);
        for (Path p = Path.of("").toAbsolutePath(); p != null; p = p.getParent()) {
            if (Files.exists(p.resolve("sample-game.json"))) return p;
            if (Files.exists(p.resolve("stubs/server/sample-game.json"))) return p.resolve("stubs/server");
        }
        return Path.of("stubs/server");
    }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public GameState state() { return state; }

    public void setDown(boolean down) { this.down = down; }

    public boolean isDown() { return down; }

    public List<Recorded> requests() { return new ArrayList<>(log); }

    public List<Recorded> requests(String pathPrefix) {
        List<Recorded> l = new ArrayList<>();
        for (Recorded r : log) if (r.path().startsWith(pathPrefix)) l.add(r);
        return l;
    }

    public void clearRequests() { log.clear(); }

    /** Waits for a request whose path starts with pathPrefix; null on timeout. */
    public Recorded awaitRequest(String pathPrefix, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            List<Recorded> l = requests(pathPrefix);
            if (!l.isEmpty()) return l.get(l.size() - 1);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] in = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            log.add(new Recorded(method, path, query, new String(in, StandardCharsets.UTF_8), copy(ex.getRequestHeaders())));
            Api.Reply r;
            if (down) r = Api.Reply.text(503, "Service unavailable");
            else if (path.startsWith("/api/v1/")) {
                Api api = this.api;
                synchronized (api.state) {
                    r = api.handle(method, path.substring(8), query(query), new String(in, StandardCharsets.UTF_8),
                            ex.getRequestHeaders().getFirst("x-device-battery-level"));
                }
            } else if (method.equals("GET") || method.equals("HEAD")) r = cdn(path);
            else if (method.equals("POST")) r = upload(ex.getRequestHeaders().getFirst("Content-Type"), in);
            else r = Api.Reply.text(405, "Method not allowed");
            ex.getResponseHeaders().set("Content-Type", r.type());
            boolean noBody = r.body().length == 0 || r.status() == 204 || method.equals("HEAD");
            ex.sendResponseHeaders(r.status(), noBody ? -1 : r.body().length);
            if (!noBody) try (OutputStream out = ex.getResponseBody()) { out.write(r.body()); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        }
    }

    private static Map<String, List<String>> copy(Map<String, List<String>> h) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        h.forEach((k, v) -> m.put(k, List.copyOf(v)));
        return m;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
        return m;
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** GET /<host>/<key>: the key is looked up in uploads, then in cdn/. */
    private Api.Reply cdn(String path) throws IOException {
        int slash = path.indexOf('/', 1);
        String key = slash < 0 ? "" : dec(path.substring(slash + 1));
        byte[] b = key.isEmpty() ? null : state.file(key);
        if (b == null) return Api.Reply.text(404, "No such key: " + key);
        return new Api.Reply(200, type(key), b);
    }

    static String type(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".wav")) return "audio/wav";
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".html")) return "text/html";
        if (k.endsWith(".kml")) return "application/vnd.google-earth.kml+xml";
        if (k.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    /** S3 browser-form POST: stores the file part under the form's key. */
    private Api.Reply upload(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b >= 0) {
            byte[] delim = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2, headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
                int next = indexOf(body, delim, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) file = value;
                else fields.put(name, new String(value, StandardCharsets.UTF_8));
                pos = next;
            }
        }
        // Only the key and file parts are checked here, whereas S3 also requires the policy and
        // signature fields and rejects a form without them.
        String key = fields.get("key");
        if (key == null || file == null)
            return new Api.Reply(400, "application/xml", "<Error><Code>InvalidArgument</Code><Message>key and file are required</Message></Error>".getBytes());
        state.uploads.put(key, file);
        // Any success_action_status other than 201 gives 204 here, including 200, for which S3
        // returns an empty 200 reply.
        if (!"201".equals(fields.get("success_action_status"))) return new Api.Reply(204, "text/plain", new byte[0]);
        // The ETag here is a hex Java hash of the bytes rather than the MD5 digest S3 gives for a
        // plain upload, and the reply lacks the Location element that S3 includes.
        return new Api.Reply(201, "application/xml", ("<PostResponse><Bucket>stub-uploads</Bucket><Key>" + key + "</Key><ETag>\""
                + Integer.toHexString(Arrays.hashCode(file)) + "\"</ETag></PostResponse>").getBytes(StandardCharsets.UTF_8));
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        GameServer s = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println("Stub game server on " + s.baseUrl() + " (game codes " + s.state().games.keySet() + ")");
    }
}
