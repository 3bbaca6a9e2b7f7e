package com.zennolor.avc.diga.musicstreaming.player;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Play this phone's songs: the action sheet's choices, drags onto the jacket and the queue, a tap on a song. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class PlayOnThisPhoneTest {

    @Test
    public void actionSheetDragsAndTapPlayAndQueue() {
        Phone p = PhoneMusic.toSongs();
        PhoneMusic.actionSheet(p, "Harbour Song");
        PhoneMusic.click(p, "clear_queue_and_play_now_button");
        assertEquals(Arrays.asList("Harbour Song"), PhoneMusic.queue());
        assertTrue(PlaybackManager.getInstance().isPlaying());
        assertEquals("Harbour Song", PhoneMusic.text(p, "title_text"));

        // the user pauses and lines up more: next after the paused song, and one at the end
        PhoneMusic.click(p, "play_button");
        PhoneMusic.openBrowse(p);
        PhoneMusic.actionSheet(p, "Open Sky");
        PhoneMusic.click(p, "play_last");
        PhoneMusic.actionSheet(p, "City Rain");
        PhoneMusic.click(p, "play_next_button");
        assertEquals(Arrays.asList("Harbour Song", "City Rain", "Open Sky"), PhoneMusic.queue());
        assertEquals("Harbour Song", PhoneMusic.current());

        // a song dragged onto the queue bar goes to the end; onto the jacket, it plays now
        PhoneMusic.openBrowse(p);
        float[] bar = PhoneMusic.centre(p.find("queue_bar_layout"));
        PhoneMusic.drag(p, PhoneMusic.handle(p, PhoneMusic.row(p, "content_list", "Blue Hour")), bar[0], bar[1]);
        assertEquals(Arrays.asList("Harbour Song", "City Rain", "Open Sky", "Blue Hour"), PhoneMusic.queue());
        float[] jacket = PhoneMusic.centre(p.find("jacket_layout"));
        PhoneMusic.drag(p, PhoneMusic.handle(p, PhoneMusic.row(p, "content_list", "Morning Light")), jacket[0], jacket[1]);
        assertEquals(Arrays.asList("Harbour Song", "Morning Light", "City Rain", "Open Sky", "Blue Hour"), PhoneMusic.queue());
        assertEquals("Morning Light", PhoneMusic.current());
        assertTrue(PlaybackManager.getInstance().isPlaying());
        assertEquals("Morning Light", PhoneMusic.text(p, "title_text"));

        // play all from the sheet: the list goes in after the song that plays, and plays from the chosen one
        PhoneMusic.openBrowse(p);
        PhoneMusic.actionSheet(p, "Blue Hour");
        PhoneMusic.click(p, "play_all_now");
        assertEquals(10, PhoneMusic.queue().size());
        assertEquals("Blue Hour", PhoneMusic.current());

        // a tap on a song replaces the edited queue (after the user agrees) and plays the list from it
        PhoneMusic.openBrowse(p);
        PhoneMusic.clickRow(p, "content_list", "City Rain");
        PhoneMusic.click(p, "OK");
        assertEquals(Arrays.asList("Blue Hour", "City Rain", "Harbour Song", "Morning Light", "Open Sky"), PhoneMusic.queue());
        assertEquals("City Rain", PhoneMusic.current());
        assertEquals("City Rain", PhoneMusic.text(p, "title_text"));
        assertTrue(PlaybackManager.getInstance().isPlaying());
    }
}
