/*
 * Stand-in for the internet radio and music service's HTTP API (an outside service that can't be had):
 * a small HTTP server on loopback (JDK com.sun.net.httpserver). It authenticates devices the way the
 * app's airable/GetEntry signs (auth: md5(device + locale + salt + secret); every request: Basic
 * token:md5(token + secret + serverTime)), answers refusals as HTTP 200 with the error ids the client
 * handles, serves the entries of AirableCatalog as JSON and the streams' audio (short WAV tones made here),
 * and answers a browser's sign-in (/service/oauth) by redirecting to the app's return link.
 * Part of the host's stand-ins, not of the app.
 */
package standin.airable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import standin.StandIns;

public final class AirableServer {
    /** Holds the base URL once a server runs: a sandbox's own copy of this class then reuses it. */
    private static final String BASE_PROPERTY = "standin.airable.base";
    private static HttpServer sServer;
    private static String sBaseUrl;
    private static AirableServer sHandler;
    /** Paths of the audio files served, in order (for tests). */
    private static final List<String> sAudio = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final String mSecret = StandIns.get("airable.secret", "");
    private final String mName = StandIns.get("airable.name", "");
    private final String mVersion = StandIns.get("airable.version", "");
    private final long mTokenSeconds = StandIns.getInt("airable.tokenSeconds", 3600);
    private final long mWindowSeconds = StandIns.getInt("airable.signatureWindowSeconds", 30);
    private final AirableCatalog mCatalog;
    /** token -> {device id, expiry in server seconds}. */
    private final Map<String, Object[]> mTokens = new ConcurrentHashMap<>();

    private AirableServer(String base) {
        mCatalog = new AirableCatalog(base);
    }

    /**
     * Starts the server once per JVM on 127.0.0.1 (port: airable.port, 0 = any free port), points the
     * app at it (system properties airable.url, the auth URL read by PmsApplication, and airable.root,
     * the root URL read by AirableBrowser; both are read once, on first use) and returns its base URL,
     * e.g. http://127.0.0.1:18480. Later calls, from any Robolectric sandbox, return the same URL.
     */
    public static synchronized String start() {
        if (sServer == null && System.getProperty(BASE_PROPERTY) != null) {
            return System.getProperty(BASE_PROPERTY);
        }
        if (sServer == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StandIns.getInt("airable.port", 0)), 0);
                String base = "http://127.0.0.1:" + server.getAddress().getPort();
                AirableServer handler = new AirableServer(base);
                server.createContext("/", handler::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "airable-standin");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                sServer = server;
                sBaseUrl = base;
                sHandler = handler;
                System.setProperty(BASE_PROPERTY, base);
                System.setProperty("airable.url", base + "/auth");
                System.setProperty("airable.root", base);
            } catch (IOException e) {
                throw new IllegalStateException("airable stand-in server could not start", e);
            }
        }
        return sBaseUrl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/audio/") && path.endsWith(".wav")) {
                sAudio.add(path);
                send(exchange, "audio/wav", wav(path));
            } else if (path.endsWith("/oauth")) {
                String back = mCatalog.signIn(path, query);
                exchange.getResponseHeaders().set("Location", back != null ? back : "");
                exchange.sendResponseHeaders(back != null ? 302 : 404, -1);
            } else if (path.equals("/auth")) {
                send(exchange, "application/json; charset=UTF-8", json(auth(query)));
            } else {
                String device = authorize(exchange.getRequestHeaders().getFirst("Authorization"));
                Object entry = device == null ? error("authorization") : mCatalog.entry(device, path, query);
                send(exchange, "application/json; charset=UTF-8", json(entry != null ? entry : error("not_found")));
            }
        } finally {
            exchange.close();
        }
    }

    /** Hook for tests: the paths of the audio files served so far (e.g. /audio/radio-1-mp3320.wav). */
    public static List<String> audioServed() {
        return sAudio;
    }

    /** Hook for tests: every token given so far stops being accepted (as when the service drops a session). */
    public static void revokeTokens() {
        sHandler.mTokens.clear();
    }

    /** Hook for tests: every device that has signed in is logged in to the subscription service, as after a sign-in in the browser. */
    public static void logIn(String service) {
        for (Object[] t : sHandler.mTokens.values()) {
            sHandler.mCatalog.signIn("/" + service + "/oauth", Map.of("device", (String) t[0], "return", ""));
        }
    }

    /** Hook for tests: the skips each signed-in device has left in the service's programme. */
    public static void setSkips(String service, int left) {
        for (Object[] t : sHandler.mTokens.values()) {
            sHandler.mCatalog.setSkips((String) t[0], service, left);
        }
    }

    /** The device's signature must be md5(device + locale + salt + secret), with the app's name and version. */
    private Object auth(Map<String, String> q) {
        String device = q.get("device");
        if (device == null || device.isEmpty() || q.get("locale") == null || q.get("salt") == null || !mName.equals(q.get("name"))
                || !mVersion.equals(q.get("version")) || !md5(device + q.get("locale") + q.get("salt") + mSecret).equals(q.get("signature"))) {
            return error("authentication");
        }
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String token = md5(Base64.getEncoder().encodeToString(random) + device);
        long now = now();
        mTokens.put(token, new Object[] {device, now + mTokenSeconds});
        Map<String, Object> reply = new HashMap<>();
        reply.put("id", List.of("airable", "authentication"));
        reply.put("token", token);
        reply.put("time", now);
        return reply;
    }

    /** The device of a known, unexpired token whose signature md5(token + secret + t) has t near the server's time; else null. */
    private String authorize(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        Object[] token = mTokens.get(pair[0]);
        long now = now();
        if (pair.length < 2 || token == null || (Long) token[1] < now) {
            return null;
        }
        for (long t = now - mWindowSeconds; t <= now + mWindowSeconds; t++) {
            if (md5(pair[0] + mSecret + t).equals(pair[1])) {
                return (String) token[0];
            }
        }
        return null;
    }

    private static Map<String, Object> error(String what) {
        Map<String, Object> e = new HashMap<>();
        e.put("id", List.of("airable", "error", what));
        return e;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** A mono 16-bit PCM WAV file of airable.audioSeconds (a service's track: airable.trackSeconds): a tone whose pitch depends on the stream's name. */
    private static byte[] wav(String path) {
        int rate = 22050;
        int samples = rate * (path.contains("-track-") ? StandIns.getInt("airable.trackSeconds", 30) : StandIns.getInt("airable.audioSeconds", 3));
        double hz = 220 + Math.floorMod(path.hashCode(), 24) * 20;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return b.array();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** JSON text of maps, lists, strings, numbers and booleans. */
    private static byte[] json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean || v == null) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
