package com.zennolor.avc.diga.musicstreaming.player;

import android.provider.MediaStore;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules under now playing on this phone, through its buttons and the ends of tracks: the order with repeat and
 * shuffle, a track that can't be opened, an empty queue. One launch: the app's singletons live through the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class PlayOrderRulesTest {

    private static void mode(Phone p, String id, String shown) {
        for (int i = 0; i < 3 && !shown.equals(PhoneMusic.text(p, id)); i++) {
            PhoneMusic.click(p, id);
        }
        assertEquals(shown, PhoneMusic.text(p, id));
    }

    /**
     * Waits a bounded while (the songs are 3 s long) for the ends of songs to move playback on to this one, and for the
     * player to play it from its start (the queue moves on before the player does: a tap between reads the last end).
     */
    private static void next(Phone p, String song) {
        PlaybackManager m = PlaybackManager.getInstance();
        PhoneMusic.until(p, 8, () -> song.equals(PhoneMusic.current()) && m.isPlaying() && m.getPosition() < 2000);
    }

    @Test
    public void orderWithRepeatAndShuffleUnopenableTrackAndEmptyQueue() {
        Phone p = PhoneMusic.toSongs();
        PhoneMusic.clickRow(p, "content_list", "Blue Hour"); // the queue: Blue, City, Harbour, Morning, Open
        PhoneMusic.closeBrowse(p);

        // repeat one: the end of the track plays it again, a skip moves on
        mode(p, "repeat_button", "Repeat: One");
        p.settle(4);
        assertEquals("Blue Hour", PhoneMusic.current());
        assertTrue(PlaybackManager.getInstance().isPlaying());
        PhoneMusic.click(p, "ff_button");
        assertEquals("City Rain", PhoneMusic.current());

        // repeat all: after the last song, the first
        mode(p, "repeat_button", "Repeat: All");
        PhoneMusic.click(p, "ff_button");
        PhoneMusic.click(p, "ff_button");
        PhoneMusic.click(p, "ff_button");
        assertEquals("Open Sky", PhoneMusic.current());
        next(p, "Blue Hour");
        assertEquals("Blue Hour", PhoneMusic.current());
        assertTrue(PlaybackManager.getInstance().isPlaying());

        // no repeat: after the last song, playback stops at the head of the queue
        mode(p, "repeat_button", "Repeat: Off");
        PhoneMusic.click(p, "rew_button");
        assertEquals("Open Sky", PhoneMusic.current());
        p.settle(4);
        assertFalse(PlaybackManager.getInstance().isPlaying());
        assertEquals("Blue Hour", PhoneMusic.current());

        // shuffle: skips visit every song once; previous goes back the same way
        mode(p, "random_button", "Shuffle: On");
        PhoneMusic.click(p, "play_button");
        List<String> order = new ArrayList<>(Arrays.asList(PhoneMusic.current()));
        for (int i = 0; i < 4; i++) {
            PhoneMusic.click(p, "ff_button");
            order.add(PhoneMusic.current());
        }
        assertEquals(new HashSet<>(PhoneMusic.queue()), new HashSet<>(order));
        PhoneMusic.click(p, "rew_button");
        assertEquals(order.get(3), PhoneMusic.current());
        mode(p, "random_button", "Shuffle: Off");

        // a song whose file can't be read: at the end of the one before it is passed over; tapped, it reports and stops
        PhoneMusic.openBrowse(p);
        PhoneMusic.clickRow(p, "content_list", "Blue Hour");
        if (p.dialog() != null) {
            PhoneMusic.click(p, "OK"); // the shuffled queue counts as edited
        }
        PhoneMusic.closeBrowse(p);
        Content city = QueueManager.getInstance().getContentList().get(1);
        assertEquals("City Rain", city.getTitle());
        ShadowMediaPlayer.addException(DataSource.toDataSource(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + city.getContentId()), new IOException("unreadable"));
        next(p, "Harbour Song");
        assertEquals("Harbour Song", PhoneMusic.current());
        assertTrue(PlaybackManager.getInstance().isPlaying());
        PhoneMusic.click(p, "rew_button");
        assertEquals("City Rain", PhoneMusic.current());
        assertFalse(PlaybackManager.getInstance().isPlaying());
        assertTrue(city.getCannotPlay());

        // an empty queue: play does nothing
        QueueManager.getInstance().clear();
        p.settle(1);
        PhoneMusic.click(p, "play_button");
        assertFalse(PlaybackManager.getInstance().isPlaying());
        assertEquals(null, PhoneMusic.current());
    }
}
