/*
 * Host stand-in, part of the simulated UPnP devices: what every device on the simulated network has (UDN, friendly
 * name, its own loopback address, on or off) and its small HTTP server on that address, which serves the device icon
 * named in its description and whatever else the device serves (a media server's files).
 */
package standin.upnp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import standin.StandIns;

public abstract class StandInDevice {
    static final int TYPE_SERVER = 0;
    static final int TYPE_RENDERER = 1;
    final String key;
    final int type;
    final String name;
    final String udn;
    final String address;
    volatile boolean online = true;
    HttpServer http;

    /** prefix: the settings' prefix, e.g. upnp.server.KEY; a null name or udn is read from the settings. */
    StandInDevice(String prefix, String key, int type, String name, String udn) {
        this.key = key;
        this.type = type;
        this.name = name != null ? name : StandIns.get(prefix + ".name", key);
        this.udn = udn != null ? udn : StandIns.get(prefix + ".udn",
                "uuid:" + UUID.nameUUIDFromBytes(prefix.getBytes(StandardCharsets.UTF_8)));
        address = StandIns.get(prefix + ".address", "127.0.0.1");
    }

    /** The address as the native stack reports it: an IPv4 int with the first octet in the low byte. */
    int ip() {
        try {
            byte[] a = InetAddress.getByName(address).getAddress();
            return (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Starts the device's HTTP server (port 0: any free port) with its icon. */
    void startHttp(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "upnp-http-" + key);
            t.setDaemon(true);
            return t;
        }));
        byte[] icon = icon();
        http.createContext("/icon.png", ex -> send(ex, 200, "image/png", icon));
        http.start();
    }

    String baseUrl() {
        return "http://" + address + ":" + http.getAddress().getPort();
    }

    /** The icon lines of the description, "mime,url,width,height,depth". */
    String iconInfo() {
        return http == null ? null : "image/png," + baseUrl() + "/icon.png,48,48,24";
    }

    private byte[] icon() throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(type == TYPE_SERVER ? new Color(0x2e7d32) : new Color(0x1565c0));
        g.fillRect(0, 0, 48, 48);
        g.setColor(Color.WHITE);
        if (type == TYPE_SERVER) {
            g.fillRect(10, 12, 28, 8);
            g.fillRect(10, 28, 28, 8);
        } else {
            g.fillOval(12, 12, 24, 24);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String mime, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", mime);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
