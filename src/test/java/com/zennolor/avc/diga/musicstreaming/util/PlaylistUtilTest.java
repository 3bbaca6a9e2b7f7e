/*
 * Runs the playlist path off the UI. It browses this phone's tracks, queues the first two, saves
 * the queue as a playlist, lists the playlists and browses the saved one's tracks. The browsers
 * and PlaylistUtil answer asynchronously, through a main-looper Handler or a callback. Each step
 * therefore waits with await, which advances the Robolectric looper clock and sleeps briefly so
 * worker threads can post.
 */
package com.zennolor.avc.diga.musicstreaming.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennolor.avc.diga.musicstreaming.content.Browser;
import com.zennolor.avc.diga.musicstreaming.content.BrowserParameter;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.PlaylistBrowser;
import com.zennolor.avc.diga.musicstreaming.content.SelfBrowser;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Songs of this phone put in the queue and saved as a playlist come back when the playlist is browsed. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilTest {

    /**
     * Polls up to 200 times, each time advancing the main looper by 100 ms and sleeping 10 ms of
     * real time, which gives about 20 s of looper time; the test fails if the condition is still
     * false after that.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Util.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Browses with the browser and returns the first page it delivers. */
    @SuppressWarnings("unchecked")
    private static List<Content> browse(Browser browser, BrowserParameter param, Content parent) {
        List<Object> results = new ArrayList<>();
        // The handler is bound to the main looper, so results fill only while await idles that
        // looper, and only NOTIFY_CONTENT_LIST messages are kept.
        browser.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Browser.NOTIFY_CONTENT_LIST) {
                    results.add(msg.obj);
                }
            }
        });
        browser.first(param, parent);
        await(() -> !results.isEmpty());
        // Only the first page is returned, and its message object is taken to be the content list.
        return (List<Content>) results.get(0);
    }

    @Test
    public void savedQueueIsBrowsedBackAsPlaylist() {
        Host.start();
        Context context = RuntimeEnvironment.getApplication();
        // as at the app's start (the splash), the device manager comes up on the main thread
        DeviceManager.getInstance();
        QueueManager queue = QueueManager.getInstance();
        queue.initialize(context);
        List<Content> songs = browse(new SelfBrowser(context), new BrowserParameter(Browser.SearchType.TRACK), null);
        // The saved playlist is expected to hold these two tracks in these insert positions.
        queue.insert(0, songs.get(0));
        queue.insert(1, songs.get(1));

        Content playlist = new Content();
        playlist.setTitle("Road trip");
        // done[0] marks that the callback ran and done[1] keeps its success flag; an array is used
        // because the lambda can only capture effectively final locals.
        boolean[] done = new boolean[2];
        PlaylistUtil.savePlaylist(context, playlist, ok -> {
            done[0] = true;
            done[1] = ok;
        });
        await(() -> done[0]);
        assertTrue(done[1]);

        List<Content> playlists = new ArrayList<>();
        PlaylistUtil.getPlaylists(context, playlists::addAll);
        await(() -> !playlists.isEmpty());
        // Only the first listed playlist is checked, so this relies on the new one being listed
        // first.
        assertEquals("Road trip", playlists.get(0).getTitle());

        List<Content> saved = browse(new PlaylistBrowser(context), new BrowserParameter(Browser.SearchType.TRACK),
                playlists.get(0));
        assertEquals(2, saved.size());
        assertEquals("Blue Hour", saved.get(0).getTitle());
        assertEquals("City Rain", saved.get(1).getTitle());
    }
}
