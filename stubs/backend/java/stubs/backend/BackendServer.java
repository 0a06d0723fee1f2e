// Stand-in for the app's backend: answers every host the app names on 127.0.0.1 ports 80 and 443.
package stubs.backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    interface Handler { Object handle(Req r) throws Exception; }
    record Route(String method, Pattern path, Handler h) {}
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    public final Db db;
    /** While set, every API request meets the 502 page of the proxy in front of the app server, as when that server is down. */
    public volatile boolean down;
    final List<Route> routes = new ArrayList<>();
    final ExecutorService pool = Executors.newCachedThreadPool();
    HttpServer http, https;

    BackendServer(Db db) {
        this.db = db;
        new AccountApi(this);
        new SocialApi(this);
        new ShopApi(this);
    }

    /** Loads the catalogue from dataFile and listens on 127.0.0.1:80 and :443 (keystore: -Dstubs.keystore or stubs/backend/keystore.jks). */
    public static BackendServer start(Path dataFile) throws Exception {
        Db db;
        try (Reader in = Files.newBufferedReader(dataFile)) {
            db = new Gson().fromJson(in, Db.class);
        }
        db.init();
        BackendServer s = new BackendServer(db);
        InetAddress lo = InetAddress.getLoopbackAddress();
        char[] pass = "changeit".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(System.getProperty("stubs.keystore", "stubs/backend/keystore.jks")), pass), pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        s.https = https;
        for (HttpServer h : List.of(s.http, s.https)) {
            h.createContext("/", s::serve);
            h.setExecutor(s.pool);
            h.start();
        }
        return s;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]));
        System.out.println("Backend stand-in listening on ports 80 and 443");
    }

    void on(String method, String path, Handler h) { routes.add(new Route(method, Pattern.compile(path), h)); }

    void serve(HttpExchange x) throws IOException {
        Req r = new Req(x, db);
        Object out = null;
        try {
            synchronized (db) {
                if (down && r.path.startsWith("/api/")) {
                    r.status = 502;
                    r.type = "text/html; charset=utf-8";
                    out = "<html><body><h1>502 Bad Gateway</h1></body></html>";
                }
                for (Route rt : routes) {
                    Matcher m = rt.path().matcher(r.path);
                    if (out == null && rt.method().equals(r.method) && m.matches()) {
                        r.m = m;
                        out = rt.h().handle(r);
                        break;
                    }
                }
                if (out == null && r.path.startsWith("/api/")) {
                    r.status = 404;
                    out = o("status", false, "message", "Not found");
                }
                if (out == null) out = image(r);
            }
        } catch (Fail e) {
            r.status = e.code;
            out = o("status", false, "success", false, "message", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            r.status = 500;
            out = o("status", false, "success", false, "message", String.valueOf(e));
        }
        byte[] body = out instanceof byte[] b ? b : out.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", r.type);
        if (r.location != null) x.getResponseHeaders().set("Location", r.location);
        System.out.println(r.method + " " + x.getRequestHeaders().getFirst("Host") + r.path + " -> " + r.status);
        x.sendResponseHeaders(r.status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    byte[] image(Req r) throws IOException {
        byte[] up = db.uploads.get(r.path);
        if (up != null) {
            r.type = up[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            return up;
        }
        Matcher m = Pattern.compile("/images/products/(\\d+)/").matcher(r.path);
        Db.Product p = m.find() ? db.product(Integer.parseInt(m.group(1))) : null;
        int rgb = p != null && p.colors.length > 0 ? Integer.parseInt(db.colour(p.colors[0]).hex.substring(1), 16) : r.path.hashCode() & 0xffffff;
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) im.setRGB(i % 64, i / 64, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        r.type = "image/png";
        return b.toByteArray();
    }

    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], j(kv[i + 1]));
        return r;
    }

    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Stream<?> s) v = s.toList();
        if (v instanceof Collection<?> c) {
            JsonArray a = new JsonArray();
            for (Object e : c) a.add(j(e));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static <T> Stream<T> page(List<T> l, int page, int size) { return l.stream().skip((long) (page - 1) * size).limit(size); }

    static String str(String s) { return s == null ? "" : s; }

    /** One request: path match, and the parameters from the query, a JSON or form body, or multipart parts. */
    static class Req {
        final String method, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json = new JsonObject();
        Matcher m;
        int status = 200;
        String type = "application/json; charset=utf-8", location;
        final Db db;

        Req(HttpExchange x, Db db) throws IOException {
            this.db = db;
            method = x.getRequestMethod();
            path = x.getRequestURI().getRawPath();
            form(x.getRequestURI().getRawQuery());
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = Objects.requireNonNullElse(x.getRequestHeaders().getFirst("Content-Type"), "");
            if (ct.startsWith("multipart/")) {
                multipart(body, "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
            } else if (body.length > 0 && body[0] == '{') {
                json = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
                json.entrySet().forEach(e -> { if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString()); });
            } else {
                form(new String(body, UTF_8));
            }
        }

        void form(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(kv.substring(0, i), decode(kv.substring(i + 1)));
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        void multipart(byte[] body, String d) {
            String s = new String(body, ISO_8859_1);
            for (int i = s.indexOf(d); i >= 0 && !s.startsWith("--", i + d.length()); ) {
                int h = s.indexOf("\r\n\r\n", i), next = s.indexOf("\r\n" + d, h);
                if (h < 0 || next < 0) break;
                String head = s.substring(i, h);
                Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
                byte[] v = Arrays.copyOfRange(body, h + 4, next);
                if (!n.find()) break;
                if (head.contains("filename=")) files.put(n.group(1), v);
                else p.put(n.group(1), new String(v, UTF_8));
                i = next + 2;
            }
        }

        String s(String k) { return p.get(k); }

        Integer num(String k) {
            String v = p.get(k);
            return v != null && v.trim().matches("-?\\d{1,9}") ? Integer.valueOf(v.trim()) : null;
        }

        int i(String k, int def) { Integer v = num(k); return v == null ? def : v; }

        int g(int n) { return Integer.parseInt(m.group(n)); }

        int page() { return Math.max(1, i("page", 1)); }

        Set<Integer> ids(String k) {
            Set<Integer> r = new LinkedHashSet<>();
            Matcher d = Pattern.compile("\\d+").matcher(str(p.get(k)));
            while (d.find()) r.add(Integer.valueOf(d.group()));
            return r;
        }

        Db.Client me() { return db.byToken(p.get("auth_token")); }

        Db.Client need() {
            Db.Client c = me();
            if (c == null) throw new Fail(401, "Please sign in again");
            return c;
        }

        /** The client named by the path's first group; an id below 1 means the caller. */
        Db.Client target() {
            int id = g(1);
            Db.Client c = id < 1 ? me() : db.client(id);
            if (c == null) throw new Fail(404, "No such user");
            return c;
        }
    }
}
