/*
 * Plays a song from this phone's Songs list and works the playing screen's buttons, reading
 * titles, times, button labels and the playback manager's state after each step. The songs are 3 s
 * long, so the settle times decide whether a track ends. Pausing, seeking, skipping, the repeat
 * and shuffle cycles and the move to the next song at a track's end are checked in that order.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Now playing on this phone: seek, pause and resume where it was, next, previous, modes, stop, the next track at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class NowPlayingTest {

    @Test
    public void transportButtonsAndTheEndOfATrack() {
        Phone p = PhoneMusic.toSongs();
        PhoneMusic.clickRow(p, "content_list", "Blue Hour");
        PhoneMusic.closeBrowse(p);
        assertEquals("Blue Hour", PhoneMusic.text(p, "title_text"));
        assertEquals("Aurora Lane", PhoneMusic.text(p, "artist_text"));
        assertEquals("0:03", PhoneMusic.text(p, "duration_text"));
        assertTrue(PlaybackManager.getInstance().isPlaying());

        // paused, then moved to the middle: nothing moves on; play resumes there, so the song ends within 2 s
        PhoneMusic.click(p, "play_button");
        assertTrue(PlaybackManager.getInstance().isPaused());
        // Half way along a 3 s track is 1.5 s, which shows as 0:01.
        PhoneMusic.touchAt(p, p.find("position_seek_bar"), 0.5f);
        assertEquals("0:01", PhoneMusic.text(p, "position_text"));
        p.settle(3);
        assertEquals("Blue Hour", PhoneMusic.text(p, "title_text"));
        assertEquals("0:01", PhoneMusic.text(p, "position_text"));
        PhoneMusic.click(p, "play_button");
        assertTrue(PlaybackManager.getInstance().isPlaying());
        // Resumed from 1.5 s, the track ends within the 2 s settle and City Rain follows.
        p.settle(2);
        assertEquals("City Rain", PhoneMusic.text(p, "title_text"));

        PhoneMusic.click(p, "ff_button");
        assertEquals("Harbour Song", PhoneMusic.text(p, "title_text"));
        PhoneMusic.click(p, "rew_button");
        assertEquals("City Rain", PhoneMusic.text(p, "title_text"));

        // Repeat cycles from Off to All to One and back to Off, and shuffle is turned off again,
        // so the end of the track below moves on to a different song.
        PhoneMusic.click(p, "repeat_button");
        assertEquals("Repeat: All", PhoneMusic.text(p, "repeat_button"));
        PhoneMusic.click(p, "repeat_button");
        assertEquals("Repeat: One", PhoneMusic.text(p, "repeat_button"));
        PhoneMusic.click(p, "random_button");
        assertEquals("Shuffle: On", PhoneMusic.text(p, "random_button"));
        PhoneMusic.click(p, "random_button");
        assertEquals("Shuffle: Off", PhoneMusic.text(p, "random_button"));
        PhoneMusic.click(p, "repeat_button");
        assertEquals("Repeat: Off", PhoneMusic.text(p, "repeat_button"));

        // the track ends: the next one plays by itself
        String title = PhoneMusic.text(p, "title_text");
        // A 3.5 s wait outlasts a whole 3 s track, whatever its position.
        p.settle(3.5);
        assertNotEquals(title, PhoneMusic.text(p, "title_text"));
        assertTrue(PlaybackManager.getInstance().isPlaying());

        PhoneMusic.click(p, "stop_button");
        assertFalse(PlaybackManager.getInstance().isPlaying());
        assertFalse(PlaybackManager.getInstance().isPaused());
    }
}
