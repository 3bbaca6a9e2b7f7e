/*
 * Browses a radio directory web service: it fetches a JSON listing over HTTP on a background
 * thread and turns the entries into Content objects. getUrl builds the root request URL and adds a
 * per-install random serial kept in preferences. first() starts one worker thread. The worker
 * opens the URL held in the browser parameter's key, streams the JSON through JsonReader, passes
 * the body array to readBody, and then reports through notifyResults or notifyError. mLock guards
 * mThread and mCanceled, which the calling thread and the worker share. Only one browse may run at
 * a time, and cancel() only sets a flag that the worker polls.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class TuneInBrowser extends Browser {

    private static final String TAG = "TuneInBrowser";

    /*
     * TuneIn APIへのアクセス時に利用するパートナーIDです。
     */
    private static final String TUNEIN_PARTNER_ID = "";

    /**
     * first() appends &render=json to the key it is given, and getUrl adds partner, serial and
     * locale parameters to this base.
     */
    private static final String sUrl = "http://opml.radiotime.com/Browse.ashx?formats=mp3,aac";
    private final Object mLock = new Object();
    /**
     * Non-null while a browse runs; first() refuses to start another browse until the worker
     * clears this at the end of run().
     */
    private Thread mThread;
    /**
     * Set by cancel() and reset by first(); the worker checks it between top-level JSON names and
     * again before reporting, so a canceled run ends in notifyError.
     */
    private boolean mCanceled = false;

    /**
     * Fields absent from the JSON stay empty strings and are never null, so readBody can call
     * equals on type directly.
     */
    private static final class BrowseContent {
        final String element;
        final String type;
        final String text;
        final String URL;
        final String guide_id;
        final String image;
        final String playing;
        final String item;

        final List<BrowseContent> children = new ArrayList<>();

        /**
         * Consumes exactly one object and leaves the reader just after its closing brace, so
         * callers can invoke it repeatedly inside an array; unknown keys are skipped, and children
         * are parsed recursively to any depth.
         */
        BrowseContent(final JsonReader reader) throws IOException {
            String element = "";
            String type = "";
            String text = "";
            String URL = "";
            String guide_id = "";
            String image = "";
            String playing = "";
            String item = "";

            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "element":
                        element = reader.nextString();
                        break;
                    case "type":
                        type = reader.nextString();
                        break;
                    case "text":
                        text = reader.nextString();
                        break;
                    case "URL":
                        URL = reader.nextString();
                        break;
                    case "guide_id":
                        guide_id = reader.nextString();
                        break;
                    case "image":
                        image = reader.nextString();
                        break;
                    case "playing":
                        playing = reader.nextString();
                        break;
                    case "item":
                        item = reader.nextString();
                        break;
                    case "children":
                        reader.beginArray();
                        while (reader.hasNext()) {
                            children.add(new BrowseContent(reader));
                        }
                        reader.endArray();
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();

            this.element = element;
            this.type = type;
            this.text = text;
            this.URL = URL;
            this.guide_id = guide_id;
            this.image = image;
            this.playing = playing;
            this.item = item;
        }
    }

    /**
     * The serial is a random UUID created on first use and saved under TuneInUUID, so later calls
     * reuse the same value. The locale is Locale.toString(), for example ja_JP, which gives
     * ...&serial=<uuid>&locale=ja_JP. The partner ID parameter is inserted only when that constant
     * is non-empty.
     */
    public static String getUrl(Context context) {
        String uuid = Preferences.getStringPreference(context, "TuneInUUID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            Preferences.putStringPreference(context, "TuneInUUID", uuid);
        }

        String url;
        if (TextUtils.isEmpty(TUNEIN_PARTNER_ID)) {
            url = sUrl + "&serial=" + uuid + "&locale=" +
                    Locale.getDefault().toString();
        } else {
            url = sUrl + "&partnerId=" + TUNEIN_PARTNER_ID + "&serial=" + uuid + "&locale=" +
                    Locale.getDefault().toString();
        }

        MyLog.e(true, TAG, "URL : " + url);

        return url;
    }

    /**
     * Flattens the body array into one list. An entry without children becomes one Content. An
     * entry with children is replaced by its direct children, so a header with three stations
     * yields three Contents and no header, and anything nested below those children is dropped.
     * Every Content takes the entry URL as its ID. Type link marks a folder; any other type is
     * playable and gets one ContentRes holding that same URL.
     */
    private List<Content> readBody(final JsonReader reader) throws IOException {
        final List<Content> contents = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            final BrowseContent browseContent = new BrowseContent(reader);
            if (browseContent.children.isEmpty()) {
                final Content content = new Content();
                content.setTitle(browseContent.text);
                content.setContentId(browseContent.URL);
                content.setIsFolder(browseContent.type.equals("link"));
                content.setArtist(browseContent.playing);
                content.setArtworkUri(browseContent.image);
                content.setArtworkUriForList(browseContent.image);
                content.setSourceDevice(getDevice());

                MyLog.e(true, TAG, "Browser1 [" + browseContent.URL + "][" + content.isFolder() + "]");

                if (!content.isFolder()) {
                    final ArrayList<ContentRes> resList = new ArrayList<>();
                    resList.add(new ContentRes(0L, "", browseContent.URL));
                    content.setResList(resList);
                }
                contents.add(content);
            } else {
                for (final BrowseContent c : browseContent.children) {
                    final Content content = new Content();
                    content.setTitle(c.text);
                    content.setContentId(c.URL);
                    content.setIsFolder(c.type.equals("link"));
                    content.setArtist(c.playing);
                    content.setArtworkUri(c.image);
                    content.setArtworkUriForList(c.image);
                    content.setSourceDevice(getDevice());

                    MyLog.e(true, TAG, "Browser2 [" + c.URL + "][" + content.isFolder() + "]");

                    if (!content.isFolder()) {
                        final ArrayList<ContentRes> resList = new ArrayList<>();
                        resList.add(new ContentRes(0L, "", c.URL));
                        content.setResList(resList);
                    }
                    contents.add(content);
                }
            }
        }
        reader.endArray();
        return contents;
    }

    /**
     * Starts an asynchronous browse of the URL in the parameter's key; content only supplies the
     * source device. Throws IllegalStateException if an earlier browse has not finished, and
     * results arrive later through notifyResults or notifyError, never as a return value.
     */
    @Override
    public void first(final BrowserParameter parameter, final Content content) {
        Thread thread;
        synchronized (mLock) {
            if (mThread != null) {
                throw new IllegalStateException("Already browsing.");
            }

            // Reset before the new thread exists, so a cancel() aimed at an earlier browse does
            // not abort this one.
            mCanceled = false;
            setBrowserParameter(parameter);
            setDevice(content.getSourceDevice());

            thread = mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean success = true;
                        final URL url = new URL(getBrowserParameter().getKey() + "&render=json");
                        final URLConnection connection = url.openConnection();
                        List<Content> contents = null;
                        try {
                            final JsonReader reader = new JsonReader(new InputStreamReader(connection.getInputStream()));
                            try {
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    // Polled only between top-level names, so a cancel during
                                    // readBody takes effect only after the whole body array is
                                    // read.
                                    synchronized (mLock) {
                                        if (mCanceled) {
                                            // Names are left unread, so endObject throws
                                            // IllegalStateException, which the catch below turns
                                            // into a failed browse.
                                            break;
                                        }
                                    }

                                    final String nextName = reader.nextName();
                                    switch (nextName) {
                                        // If the response has no body key, contents stays null and
                                        // the browse is reported as an error.
                                        case "body":
                                            contents = readBody(reader);
                                            break;
                                        default:
                                            reader.skipValue();
                                            break;
                                    }
                                }
                                reader.endObject();
                            } catch (final IOException | IllegalStateException e) {
                                contents = null;
                                success = false;
                            } finally {
                                reader.close();
                            }
                        } catch (final IOException e) {
                            contents = null;
                            success = false;
                        } finally {
                            if (connection instanceof HttpURLConnection) {
                                ((HttpURLConnection) connection).disconnect();
                            }
                        }

                        boolean canceled;
                        // Read again because cancel() may arrive after the loop ends; the results
                        // are then discarded.
                        synchronized (mLock) {
                            canceled = mCanceled;
                        }
                        if (!success || contents == null || canceled) {
                            notifyError();
                        } else {
                            // An empty body gives an empty list with zero counts, and this is
                            // reported as a result, not as an error.
                            notifyResults(1, contents.size(), contents.size(), contents);
                        }
                    } catch (final IOException e) {
                        notifyError();
                    }

                    // Cleared only after notifying, so a first() that runs before this point still
                    // throws Already browsing.
                    synchronized (mLock) {
                        mThread = null;
                    }
                }
            });
        }
        thread.start();
    }

    @Override
    public void initialize(final Device device) {
    }

    @Override
    public void release() {
    }

    @Override
    public void getFolderMusicInfo(final Content content) {
    }

    @Override
    public void next() {
    }

    @Override
    public void cancel() {
        // Only sets the flag and does not interrupt the connection, so a blocked read continues
        // until it returns or fails.
        synchronized (mLock) {
            mCanceled = true;
        }
    }
}
