/*
 * Checks QueueManager's rules directly, without a screen: next and previous under each repeat mode
 * and under shuffle, a row inserted while shuffle is on, moves and deletes around the current
 * song, and a saved playlist that holds a row without resources. Each test rebuilds the shared
 * singleton through queue(), so leftovers from another test do not matter. await and idle drive
 * the main looper in 100 ms steps with short real sleeps, so callbacks from playlist saving and
 * loading get a chance to arrive.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

import android.content.Context;
import android.os.Looper;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentRes;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.util.PlaylistUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under this phone's queue: next/previous with repeat and shuffle, move and remove, saving. */
@RunWith(RobolectricTestRunner.class)
public class QueueRulesTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 100 times, each time advancing the main looper by 100 ms and sleeping 10 ms of
     * real time, so the wait is bounded at 10 s of looper time; the closing assert fails the test
     * if the condition never held.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Runs unconditionally: idle(1) takes 10 steps of 100 ms looper time, with 200 ms of real
     * sleep in all.
     */
    private static void idle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The queue as at the app's start (loaded from its files), then emptied and filled with these titles. */
    private QueueManager queue(String... titles) {
        DeviceManager.getInstance();
        QueueManager q = QueueManager.getInstance();
        q.initialize(mContext);
        idle(1);
        q.clear();
        // nextRepeat cycles NONE, ALL, ONE, NONE, as the test below steps it, so this loop takes
        // at most two steps from any of those modes.
        while (q.getRepeat() != Queue.RepeatType.NONE) {
            q.nextRepeat();
        }
        if (q.getRandom() != Queue.RandomSwitch.OFF) {
            q.nextRandom();
        }
        List<Content> list = new ArrayList<>();
        for (String t : titles) {
            Content c = new Content();
            c.setTitle(t);
            // Each row gets a single resource, unlike the row without resources that the playlist
            // test inserts.
            c.setResList(new ArrayList<>(Arrays.asList(new ContentRes(3000, "audio/wav"))));
            list.add(c);
        }
        // Every test starts with its titles in order and the first one current.
        q.insert(0, list);
        q.setCurrentIndex(0);
        return q;
    }

    private static List<String> titles(QueueManager q) {
        List<String> l = new ArrayList<>();
        for (Content c : q.getContentList()) {
            l.add(c.getTitle());
        }
        return l;
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle() {
        QueueManager q = queue("A", "B", "C");
        assertTrue(q.moveNext(false));
        assertTrue(q.moveNext(false));
        // From index 2 of A, B, C a further move fails and leaves the index where it was.
        assertFalse("no next after the last without repeat", q.moveNext(false));
        assertEquals(2, q.getCurrentIndex());

        q.nextRepeat(); // all
        assertTrue(q.moveNext(false));
        assertEquals(0, q.getCurrentIndex());
        q.nextRepeat(); // one: the end of a track plays it again, a skip moves on
        // The argument tells the end of a track (false) from a skip (true): under repeat one, only
        // the skip moves on.
        assertTrue(q.moveNext(false));
        assertEquals(0, q.getCurrentIndex());
        assertTrue(q.moveNext(true));
        assertEquals(1, q.getCurrentIndex());
        q.nextRepeat(); // none
        assertTrue(q.movePrev());
        assertEquals(0, q.getCurrentIndex());

        q.nextRandom(); // shuffle: every song once, then the end
        Set<Integer> played = new HashSet<>(Arrays.asList(q.getCurrentIndex()));
        int before = q.getCurrentIndex();
        assertTrue(q.moveNext(false));
        // Under shuffle, previous returns to the song just left, and the loop that follows ends
        // with each of the three indexes visited.
        assertTrue(q.movePrev());
        assertEquals(before, q.getCurrentIndex());
        while (q.moveNext(false)) {
            played.add(q.getCurrentIndex());
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), played);
    }

    @Test
    public void shuffleTurnedOnByASpeakerStillTakesNewSongs() {
        QueueManager q = queue("A", "B", "C");
        q.setAllPlayRandom(Queue.RandomSwitch.ON);
        Content d = new Content();
        d.setTitle("D");
        // D is inserted while shuffle is on, and must still be reached by the shuffled moves
        // alongside the three original rows.
        q.insert(1, d);
        assertEquals(Arrays.asList("A", "D", "B", "C"), titles(q));
        Set<Integer> played = new HashSet<>(Arrays.asList(q.getCurrentIndex()));
        while (q.moveNext(false)) {
            played.add(q.getCurrentIndex());
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), played);
    }

    @Test
    public void moveAndRemoveKeepTheCurrentSong() {
        QueueManager q = queue("A", "B", "C", "D");
        q.setCurrentIndex(1);
        // Moving A from index 0 to 3 shifts B to index 0, yet B stays current; deleting index 2
        // then removes D, not the current song.
        q.move(0, 3);
        assertEquals(Arrays.asList("B", "C", "D", "A"), titles(q));
        assertEquals("B", q.getCurrentContent().getTitle());
        q.delete(2);
        assertEquals(Arrays.asList("B", "C", "A"), titles(q));
        assertEquals("B", q.getCurrentContent().getTitle());
    }

    @Test
    public void playlistWithARowWithoutResourcesIsSavedAndLoadedInOrder() {
        QueueManager q = queue("A", "B");
        Content folder = new Content();
        folder.setTitle("Folder");
        q.insert(1, folder);
        // Slot 0 records that the callback ran and slot 1 holds its result; an array lets the
        // lambda set them.
        boolean[] saved = new boolean[2];
        Content playlist = new Content();
        playlist.setTitle("Mixed");
        PlaylistUtil.savePlaylist(mContext, playlist, ok -> {
            saved[0] = true;
            saved[1] = ok;
        });
        await(() -> saved[0]);
        assertTrue(saved[1]);
        List<Content> lists = new ArrayList<>();
        PlaylistUtil.getPlaylists(mContext, lists::addAll);
        await(() -> !lists.isEmpty());
        List<Content> rows = new ArrayList<>();
        // The last playlist in the list is taken to be the one just saved.
        PlaylistUtil.loadPlaylist(mContext, lists.get(lists.size() - 1).getPlaylistId(), rows::addAll);
        await(() -> !rows.isEmpty());
        List<String> order = new ArrayList<>();
        for (Content c : rows) {
            order.add(c.getTitle());
        }
        assertEquals(Arrays.asList("A", "Folder", "B"), order);
    }
}
