/*
 * Host stand-in, part of the simulated UPnP devices: what a media server or a renderer learns from an audio file
 * (MIME type, length, and for WAV the format and the LIST/INFO tags title, artist, album, track), and the short WAV
 * files (8 kHz, 8-bit mono tones) that a media server stand-in writes into the build folder when no folder is set.
 */
package standin.upnp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

final class AudioFile {
    static final int HEAD = 64 * 1024;
    String mime;
    String title;
    String artist;
    String album;
    int track;
    long durationMs;
    int sampleRate;
    int bits;
    int channels;
    long byteRate;

    /** The MIME type by the file name's extension, null for a file that is not audio. */
    static String mime(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String[][] types = {{".wav", "audio/wav"}, {".mp3", "audio/mpeg"}, {".flac", "audio/flac"},
                {".m4a", "audio/mp4"}, {".aac", "audio/aac"}, {".wma", "audio/x-ms-wma"}};
        for (String[] t : types) {
            if (n.endsWith(t[0])) {
                return t[1];
            }
        }
        return null;
    }

    static AudioFile read(File f) throws IOException {
        byte[] head = new byte[(int) Math.min(HEAD, f.length())];
        try (InputStream in = Files.newInputStream(f.toPath())) {
            int n = in.readNBytes(head, 0, head.length);
            return parse(head, n, f.length(), mime(f.getName()));
        }
    }

    /**
     * Reads the first bytes of a file of the given size. WAV: format, length and tags from the header; other formats:
     * the length estimated at 128 kbit/s.
     */
    static AudioFile parse(byte[] a, int len, long size, String mime) {
        AudioFile info = new AudioFile();
        info.mime = mime;
        ByteBuffer b = ByteBuffer.wrap(a, 0, len).order(ByteOrder.LITTLE_ENDIAN);
        if (len < 12 || !"RIFF".equals(ascii(a, 0)) || !"WAVE".equals(ascii(a, 8))) {
            info.durationMs = size / 16;
            return info;
        }
        info.mime = "audio/wav";
        long data = 0;
        for (int pos = 12; pos + 8 <= len; ) {
            String id = ascii(a, pos);
            long chunk = b.getInt(pos + 4) & 0xffffffffL;
            int body = pos + 8;
            if ("fmt ".equals(id) && body + 16 <= len) {
                info.channels = b.getShort(body + 2);
                info.sampleRate = b.getInt(body + 4);
                info.byteRate = b.getInt(body + 8) & 0xffffffffL;
                info.bits = b.getShort(body + 14);
            } else if ("data".equals(id)) {
                data = chunk;
                break;
            } else if ("LIST".equals(id) && body + 4 <= len && "INFO".equals(ascii(a, body))) {
                for (int p = body + 4; p + 8 <= Math.min(len, body + chunk); ) {
                    int n = b.getInt(p + 4);
                    String v = new String(a, p + 8, Math.min(n, len - p - 8), StandardCharsets.UTF_8).replace("\0", "");
                    switch (ascii(a, p)) {
                        case "INAM": info.title = v; break;
                        case "IART": info.artist = v; break;
                        case "IPRD": info.album = v; break;
                        case "ITRK": info.track = v.matches("\\d+") ? Integer.parseInt(v) : 0; break;
                        default: break;
                    }
                    p += 8 + n + (n & 1);
                }
            }
            pos = body + (int) chunk + (int) (chunk & 1);
        }
        info.durationMs = info.byteRate > 0 ? data * 1000 / info.byteRate : 0;
        return info;
    }

    private static String ascii(byte[] a, int at) {
        return new String(a, at, 4, StandardCharsets.US_ASCII);
    }

    /**
     * Writes (once) a small library into dir: two albums and a folder of more short pieces than one Browse page holds.
     */
    static File generate(File dir) throws IOException {
        Object[][] folders = {
                {"Morning Album", "The Early Birds", new String[]{"Sunrise", "Dew on the Grass", "First Coffee"}, 4},
                {"Night Album", "Owl Quartet", new String[]{"Moonlit Walk", "Last Tram"}, 30},
                {"Short Pieces", "Various Artists", new String[22], 2}};
        for (Object[] f : folders) {
            String[] titles = (String[]) f[2];
            for (int i = 0; i < titles.length; i++) {
                String title = titles[i] != null ? titles[i] : "Piece " + (i + 1);
                File file = new File(dir, f[0] + "/" + String.format(Locale.ROOT, "%02d %s.wav", i + 1, title));
                if (!file.isFile()) {
                    file.getParentFile().mkdirs();
                    writeWav(file, title, (String) f[1], (String) f[0], i + 1, (Integer) f[3], 220 + 55 * i);
                }
            }
        }
        return dir;
    }

    /** A tone of the given length and pitch, 8 kHz 8-bit mono, with LIST/INFO tags. */
    private static void writeWav(File file, String title, String artist, String album, int track, int seconds, int hz)
            throws IOException {
        ByteBuffer info = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        info.put("INFO".getBytes(StandardCharsets.US_ASCII));
        String[][] tags = {{"INAM", title}, {"IART", artist}, {"IPRD", album}, {"ITRK", String.valueOf(track)}};
        for (String[] t : tags) {
            byte[] v = (t[1] + "\0").getBytes(StandardCharsets.UTF_8);
            info.put(t[0].getBytes(StandardCharsets.US_ASCII)).putInt(v.length).put(v);
            if ((v.length & 1) == 1) {
                info.put((byte) 0);
            }
        }
        int rate = 8000;
        int dataSize = rate * seconds;
        ByteBuffer h = ByteBuffer.allocate(52 + info.position()).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + info.position() + 8 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(info.position()).put(info.array(), 0, info.position())
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        byte[] pcm = new byte[dataSize];
        for (int i = 0; i < dataSize; i++) {
            pcm[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(h.array(), 0, h.position());
            out.write(pcm);
        }
    }
}
