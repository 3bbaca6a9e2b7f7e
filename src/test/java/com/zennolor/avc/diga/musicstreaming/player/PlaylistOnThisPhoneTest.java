package com.zennolor.avc.diga.musicstreaming.player;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 5: the queue saved as a playlist is listed and opens with its songs; a played song shows in Recently Played. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class PlaylistOnThisPhoneTest {

    @Test
    public void savedQueueIsListedAndOpensWithItsSongs() {
        Phone p = PhoneMusic.toSongs();
        PhoneMusic.actionSheet(p, "Open Sky");
        PhoneMusic.click(p, "clear_queue_and_play_now_button");
        PhoneMusic.openBrowse(p);
        PhoneMusic.actionSheet(p, "Harbour Song");
        PhoneMusic.click(p, "play_last");
        PhoneMusic.click(p, "play_button");

        p.tap("save");
        ((EditText) p.find("edit_text")).setText("Road trip");
        p.tap("OK");

        p.tap("back_button").tap("back_button").tap("My Playlists");
        p.tap("Road trip");
        assertNotNull(p.find("Open Sky"));
        assertNotNull(p.find("Harbour Song"));
        assertNull(p.find("Blue Hour"));

        p.tap("back_button").tap("back_button").tap("Recently Played");
        assertNotNull(p.find("Open Sky"));
    }
}
