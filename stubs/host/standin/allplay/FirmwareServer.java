/*
 * Stand-in for the speakers' firmware server on the internet (not reachable here): a small HTTP server on loopback
 * that serves the firmware manifest, one line per speaker model with the newest firmware offered for it (from
 * speaker.KEY.model and speaker.KEY.newFirmware). The app fetches the manifest to learn that the internet is
 * reachable before it checks the speakers for new firmware; firmware.online=false makes the server answer 503.
 */
package standin.allplay;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import standin.StandIns;

public final class FirmwareServer {
    /** The app reads the manifest URL from this system property (default: its own fixed address). */
    public static final String URL_PROPERTY = "firmware.manifestUrl";
    private static final String PATH = "/audio/manifest.mft";
    private static HttpServer sServer;

    private FirmwareServer() {
    }

    /** Starts the server once per JVM (port firmware.port, 0 = any free port) and points the app at it. */
    public static synchronized void start() {
        if (sServer != null || System.getProperty(URL_PROPERTY) != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    StandIns.getInt("firmware.port", 0)), 0);
            server.createContext(PATH, exchange -> {
                byte[] body = manifest().getBytes(StandardCharsets.UTF_8);
                boolean online = StandIns.getBoolean("firmware.online", true);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                exchange.sendResponseHeaders(online ? 200 : 503, online ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (online) {
                        out.write(body);
                    }
                }
            });
            server.setExecutor(null);
            server.start();
            sServer = server;
            System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + PATH);
        } catch (IOException e) {
            throw new IllegalStateException("firmware stand-in server could not start", e);
        }
    }

    /** "model=version" for each configured speaker, the newest version per model. */
    private static String manifest() {
        java.util.Map<String, String> newest = new java.util.TreeMap<>();
        for (String key : StandIns.getList("speakers")) {
            String model = StandIns.get("speaker." + key + ".model", key);
            String version = StandIns.get("speaker." + key + ".newFirmware",
                    StandIns.get("speaker." + key + ".firmware", "1.0.0"));
            String known = newest.get(model);
            if (known == null || AllPlaySpeakers.newer(version, known)) {
                newest.put(model, version);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<String, String> e : newest.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
