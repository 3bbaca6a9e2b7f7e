package com.zennolor.avc.diga.musicstreaming.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: play this phone's songs: the action sheet's choices and a tap that plays the list from the song. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class PlayOnThisPhoneTest {

    @Test
    public void actionSheetQueuesAndTapPlaysNow() {
        Phone p = PhoneMusic.toSongs();
        PhoneMusic.actionSheet(p, "Harbour Song");
        PhoneMusic.click(p, "clear_queue_and_play_now_button");
        assertEquals(Arrays.asList("Harbour Song"), PhoneMusic.queue());
        assertTrue(PlaybackManager.getInstance().isPlaying());
        assertEquals("Harbour Song", PhoneMusic.text(p, "title_text"));

        // the browse panel went down to show what plays: the user pulls it up again
        PhoneMusic.openBrowse(p);
        PhoneMusic.actionSheet(p, "Open Sky");
        PhoneMusic.click(p, "play_last");
        PhoneMusic.actionSheet(p, "City Rain");
        PhoneMusic.click(p, "play_next_button");
        assertEquals(Arrays.asList("Harbour Song", "City Rain", "Open Sky"), PhoneMusic.queue());
        assertEquals("Harbour Song", PhoneMusic.text(p, "title_text"));

        // a tap on a song plays the list from it, after what plays now
        PhoneMusic.openBrowse(p);
        PhoneMusic.click(p, "Morning Light");
        assertEquals("Morning Light", PhoneMusic.text(p, "title_text"));
        assertEquals(Arrays.asList("Harbour Song", "Morning Light", "Open Sky"),
                PhoneMusic.queue().subList(0, 3));
        assertTrue(PlaybackManager.getInstance().isPlaying());
    }
}
