/*
 * Host stand-in: Android's media provider (authority "media") for the audio files of this phone. It scans the folder
 * that the setting media.folder names, reads each file's tags and length (WAV: the LIST/INFO chunk and the format
 * header; other files: the file name), and answers the MediaStore audio queries the app makes (media, albums, artists,
 * an artist's albums) from an SQLite table built from those files, and album art from an image in the album's folder.
 */
package standin.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import standin.StandIns;

public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, album_id INTEGER,"
            + " album_key TEXT, artist_id INTEGER, artist_key TEXT, _data TEXT, duration INTEGER, mime_type TEXT,"
            + " _display_name TEXT, track INTEGER, album_art TEXT";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE audio (" + COLUMNS + ")");
        File dir = new File(StandIns.get("media.folder", "stubs/host/music"));
        // Only the files directly in this one folder are added, and its subfolders are not walked,
        // while Android's media scanner indexes audio throughout shared storage.
        File[] files = dir.listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                if (f.isFile() && mime(f.getName()) != null) {
                    add(f);
                }
            }
        }
        mDb.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, album_key, album_art, artist_id,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        mDb.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        return true;
    }

    private static String mime(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".wav")) {
            return "audio/x-wav";
        } else if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (n.endsWith(".m4a")) {
            return "audio/mp4";
        }
        return null;
    }

    private void add(File f) {
        String[] tags = new String[4];
        long duration = 0;
        try {
            // Tags and a length come only from WAV files. An MP3 or M4A file keeps duration 0 and
            // takes its title from the file name, where Android's scanner reads tags and length
            // from those formats too.
            duration = readWav(f, tags);
        } catch (IOException e) {
            // not a WAV file: the name alone
        }
        String name = f.getName().replaceFirst("\\.[^.]*$", "");
        String title = tags[0] != null ? tags[0] : name;
        String artist = tags[1] != null ? tags[1] : "<unknown>";
        String album = tags[2] != null ? tags[2] : f.getParentFile().getName();
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("album_id", idOf("album_key", key(album), "album_id"));
        v.put("album_key", key(album));
        v.put("artist_id", idOf("artist_key", key(artist), "artist_id"));
        v.put("artist_key", key(artist));
        v.put("_data", f.getAbsolutePath());
        v.put("duration", duration);
        v.put("mime_type", mime(f.getName()));
        v.put("_display_name", f.getName());
        v.put("track", tags[3] != null ? Integer.parseInt(tags[3].trim()) : 0);
        // Album art here is only a cover.png beside the track, while Android's provider can also
        // use art embedded in the audio file.
        File art = new File(f.getParentFile(), "cover.png");
        if (art.isFile()) {
            v.put("album_art", art.getAbsolutePath());
        }
        mDb.insert("audio", null, v);
    }

    private static String key(String s) {
        return s.toLowerCase(Locale.ROOT).trim();
    }

    /** The id already given to this key, or the next free one. */
    private long idOf(String keyColumn, String key, String idColumn) {
        try (Cursor c = mDb.rawQuery("SELECT " + idColumn + " FROM audio WHERE " + keyColumn + " = ?", new String[]{key})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        try (Cursor c = mDb.rawQuery("SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio", null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** Reads a RIFF/WAVE file's INFO tags (title, artist, album, track) and returns its length in ms. */
    private static long readWav(File f, String[] tags) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] all = new byte[(int) Math.min(in.length(), 1 << 20)];
            in.readFully(all);
            ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
            if (all.length < 12 || !"RIFF".equals(ascii(all, 0)) || !"WAVE".equals(ascii(all, 8))) {
                throw new IOException("not a WAV file");
            }
            long byteRate = 0;
            long dataSize = 0;
            int pos = 12;
            while (pos + 8 <= all.length) {
                String id = ascii(all, pos);
                int size = b.getInt(pos + 4);
                int body = pos + 8;
                if ("fmt ".equals(id)) {
                    byteRate = b.getInt(body + 8) & 0xffffffffL;
                } else if ("data".equals(id)) {
                    dataSize = size & 0xffffffffL;
                } else if ("LIST".equals(id) && "INFO".equals(ascii(all, body))) {
                    int p = body + 4;
                    while (p + 8 <= body + size) {
                        String sub = ascii(all, p);
                        int len = b.getInt(p + 4);
                        String value = new String(all, p + 8, len, StandardCharsets.UTF_8).replace("\0", "");
                        int i = List.of("INAM", "IART", "IPRD", "ITRK").indexOf(sub);
                        if (i >= 0) {
                            tags[i] = value;
                        }
                        p += 8 + len + (len & 1);
                    }
                }
                pos = body + size + (size & 1);
            }
            return byteRate > 0 ? dataSize * 1000 / byteRate : 0;
        }
    }

    private static String ascii(byte[] a, int at) {
        return new String(a, at, 4, StandardCharsets.US_ASCII);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> seg = uri.getPathSegments();
        // external/audio/media[/id], external/audio/albums, external/audio/artists[/id/albums]
        String kind = seg.size() > 2 ? seg.get(2) : "";
        String table;
        if ("media".equals(kind)) {
            table = "audio";
            if (seg.size() > 3) {
                selection = concat(selection, "_id = " + Long.parseLong(seg.get(3)));
            }
        } else if ("albums".equals(kind)) {
            table = "albums";
        } else if ("artists".equals(kind) && seg.size() > 4 && "albums".equals(seg.get(4))) {
            table = "albums";
            selection = concat(selection, "artist_id = " + Long.parseLong(seg.get(3)));
        } else if ("artists".equals(kind)) {
            table = "artists";
        } else {
            return null;
        }
        return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String concat(String selection, String clause) {
        return selection == null ? clause : "(" + selection + ") AND " + clause;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> seg = uri.getPathSegments();
        // external/audio/albumart/<album_id>, or a track: external/audio/media/<id>
        String column = seg.size() > 3 && "albumart".equals(seg.get(2)) ? "album_art" : "_data";
        String idColumn = "album_art".equals(column) ? "album_id" : "_id";
        String path = null;
        if (seg.size() > 3) {
            try (Cursor c = mDb.rawQuery("SELECT " + column + " FROM audio WHERE " + idColumn + " = ?",
                    new String[]{seg.get(3)})) {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // This always gives null, whereas Android's media provider gives the MIME type of the
        // items or directories under its audio URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are ignored here and give null, whereas Android's provider adds a row and
        // returns its URI; delete and update below likewise change nothing and report 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
