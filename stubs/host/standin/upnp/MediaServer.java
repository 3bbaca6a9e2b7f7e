/*
 * Host stand-in for a UPnP/DLNA media server (ContentDirectory) on the network, and for the app's own media server
 * that the native library ran on the phone. A network server shows a real folder of audio files: containers for the
 * folders, items with title, artist, album, track, duration and MIME type read from the files, and a res URL that the
 * server's loopback HTTP server serves (with byte ranges). Browse answers DIDL-Lite, paged as asked. The app's own
 * server starts empty and keeps the files the app adds.
 */
package standin.upnp;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIns;

public class MediaServer extends StandInDevice {
    private static final String DIDL_OPEN = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
            + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";
    private final Map<String, Node> mNodes = new HashMap<>();
    private final Node mRoot;
    private int mNextId = 1;
    private long mUpdateId = 1;

    static final class Node {
        String id;
        String parentId;
        String title;
        File file;
        AudioFile audio;
        List<Node> children;
    }

    /** A server of the network as the settings upnp.server.KEY.* describe it. */
    MediaServer(String key) throws IOException {
        super("upnp.server." + key, key, TYPE_SERVER, null, null);
        mRoot = node("0", "-1", name, null, null);
        mRoot.children = new ArrayList<>();
        String folder = StandIns.get("upnp.server." + key + ".folder", "");
        File dir = folder.isEmpty() ? AudioFile.generate(new File(buildFolder(), "standin-upnp/" + key)) : new File(folder);
        scan(dir, mRoot);
        startHttp(StandIns.getInt("upnp.server." + key + ".port", 0));
        http.createContext("/media/", this::serve);
    }

    /** The app's own media server: empty until the app adds files. */
    MediaServer(String name, String udn) {
        super("upnp.self", "self", TYPE_SERVER, name, udn);
        mRoot = node("0", "-1", name, null, null);
        mRoot.children = new ArrayList<>();
    }

    void start() throws IOException {
        startHttp(StandIns.getInt("upnp.self.port", 0));
        http.createContext("/media/", this::serve);
    }

    /** The folder of the test classes' parent: the build folder. */
    private static File buildFolder() {
        try {
            return new File(StandIns.class.getClassLoader().getResource("standins.properties").toURI())
                    .getParentFile().getParentFile();
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private Node node(String id, String parentId, String title, File file, AudioFile audio) {
        Node n = new Node();
        n.id = id;
        n.parentId = parentId;
        n.title = title;
        n.file = file;
        n.audio = audio;
        mNodes.put(id, n);
        return n;
    }

    private void scan(File dir, Node parent) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                Node c = node(String.valueOf(mNextId++), parent.id, f.getName(), f, null);
                c.children = new ArrayList<>();
                parent.children.add(c);
                scan(f, c);
            } else if (AudioFile.mime(f.getName()) != null) {
                parent.children.add(item(parent, f, AudioFile.read(f)));
            }
        }
    }

    private Node item(Node parent, File f, AudioFile a) {
        if (a.title == null || a.title.isEmpty()) {
            a.title = f.getName().replaceFirst("\\.[^.]*$", "");
        }
        if (a.album == null) {
            a.album = parent == mRoot ? "" : parent.title;
        }
        return node(String.valueOf(mNextId++), parent.id, a.title, f, a);
    }

    /** The app's own server: adds a file with the details the app gives (duration in seconds); null if unreadable. */
    synchronized Node add(File f, String title, String artist, String album, long seconds) {
        if (!f.isFile() || !f.canRead() || http == null) {
            return null;
        }
        for (Node n : mRoot.children) {
            if (n.file.equals(f)) {
                return n;
            }
        }
        AudioFile a;
        try {
            a = AudioFile.read(f);
        } catch (IOException e) {
            return null;
        }
        a.title = title;
        a.artist = artist;
        a.album = album;
        a.durationMs = seconds > 0 ? seconds * 1000 : a.durationMs;
        if (a.mime == null) {
            a.mime = "application/octet-stream";
        }
        Node n = item(mRoot, f, a);
        mRoot.children.add(n);
        mUpdateId++;
        return n;
    }

    synchronized void clear() {
        for (Node n : mRoot.children) {
            mNodes.remove(n.id);
        }
        mRoot.children.clear();
        mUpdateId++;
    }

    synchronized Node byUrl(String url) {
        for (Node n : mNodes.values()) {
            if (n.audio != null && url.equals(url(n))) {
                return n;
            }
        }
        return null;
    }

    long updateId() {
        return mUpdateId;
    }

    /** ContentDirectory Browse: {Result, NumberReturned, TotalMatches}, or null for an unknown object (error 701). */
    synchronized Object[] browse(String objectId, String flag, int start, int count) {
        Node n = mNodes.get(objectId);
        if (n == null || start < 0) {
            return null;
        }
        List<Node> list;
        int total;
        if ("BrowseMetadata".equals(flag)) {
            list = List.of(n);
            total = 1;
        } else if ("BrowseDirectChildren".equals(flag) && n.children != null) {
            total = n.children.size();
            int end = count <= 0 ? total : Math.min(total, start + count);
            list = start >= total ? List.of() : n.children.subList(start, end);
        } else {
            return null;
        }
        return new Object[]{didl(list), list.size(), total};
    }

    synchronized String didl(List<Node> list) {
        StringBuilder sb = new StringBuilder(DIDL_OPEN);
        for (Node n : list) {
            if (n.audio == null) {
                sb.append("<container id=\"").append(esc(n.id)).append("\" parentID=\"").append(esc(n.parentId))
                        .append("\" restricted=\"1\" childCount=\"").append(n.children.size()).append("\"><dc:title>")
                        .append(esc(n.title)).append("</dc:title><upnp:class>object.container.storageFolder")
                        .append("</upnp:class></container>");
                continue;
            }
            AudioFile a = n.audio;
            sb.append("<item id=\"").append(esc(n.id)).append("\" parentID=\"").append(esc(n.parentId))
                    .append("\" restricted=\"1\"><dc:title>").append(esc(a.title)).append("</dc:title>");
            if (a.artist != null && !a.artist.isEmpty()) {
                sb.append("<upnp:artist>").append(esc(a.artist)).append("</upnp:artist><dc:creator>")
                        .append(esc(a.artist)).append("</dc:creator>");
            }
            sb.append("<upnp:album>").append(esc(a.album)).append("</upnp:album>");
            if (a.track > 0) {
                sb.append("<upnp:originalTrackNumber>").append(a.track).append("</upnp:originalTrackNumber>");
            }
            sb.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class><res protocolInfo=\"http-get:*:")
                    .append(a.mime).append(":*\" size=\"").append(n.file.length()).append("\" duration=\"")
                    .append(time(a.durationMs)).append(".000\"");
            if (a.sampleRate > 0) {
                sb.append(" sampleFrequency=\"").append(a.sampleRate).append("\" bitsPerSample=\"").append(a.bits)
                        .append("\" nrAudioChannels=\"").append(a.channels).append("\" bitrate=\"").append(a.byteRate)
                        .append('"');
            }
            sb.append('>').append(esc(url(n))).append("</res></item>");
        }
        return sb.append("</DIDL-Lite>").toString();
    }

    String url(Node n) {
        String name = n.file.getName();
        return baseUrl() + "/media/" + n.id + name.substring(Math.max(0, name.lastIndexOf('.')))
                .toLowerCase(Locale.ROOT);
    }

    /** "H:MM:SS" */
    static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** GET or HEAD of /media/ID.ext, with a byte range if asked. */
    private void serve(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/media/".length()).replaceFirst("\\..*$", "");
        Node n;
        synchronized (this) {
            n = mNodes.get(id);
        }
        if (n == null || n.audio == null || !n.file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long size = n.file.length();
        long from = 0;
        long to = size - 1;
        int code = 200;
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders()
                .getFirst("Range")));
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, size - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
            }
            // A range whose end comes before its start, such as bytes=5-3, also ends here with
            // 416, whereas HTTP treats such a Range as invalid and has the server ignore it and
            // send the whole file with 200.
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        ex.getResponseHeaders().set("Content-Type", n.audio.mime);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : to - from + 1);
        if (!head) {
            try (InputStream in = Files.newInputStream(n.file.toPath()); OutputStream out = ex.getResponseBody()) {
                in.skipNBytes(from);
                byte[] buf = new byte[8192];
                for (long left = to - from + 1; left > 0; ) {
                    int r = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (r < 0) {
                        break;
                    }
                    out.write(buf, 0, r);
                    left -= r;
                }
            } catch (IOException e) {
                // the client closed the connection
            }
        }
        ex.close();
    }
}
