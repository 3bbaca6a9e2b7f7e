package com.zennolor.avc.diga.musicstreaming.device;

import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drawer lists the speakers and outputs; a tapped speaker plays the queue and obeys the controls. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerPlaybackTest {

    @Test
    public void selectedSpeakerPlaysThePhonesSongs() {
        Phone p = SpeakerDrawer.closeGuidance(SpeakerDrawer.open(new Phone().launchToMain()));
        String drawer = p.texts();
        for (String name : new String[]{"Living Room", "Kitchen", "Bedroom", "Other speakers"}) {
            assertTrue(drawer, drawer.contains(name));
        }
        SpeakerDrawer.closeGuidance(p.tap("Living Room"));
        assertEquals(SpeakerDrawer.id("living"), PlaybackManager.getInstance().getSelectDevice().getId());

        SpeakerDrawer.playPhoneSong(p, "Harbour Song");
        Zone zone = SpeakerDrawer.zone(p, "living");
        assertEquals(PlayerState.PLAYING, zone.getPlayerState());
        assertEquals("Harbour Song", zone.getPlaylist().getCurrentItem().getTitle());
        // this phone's file goes out through the app's own media server
        assertTrue(zone.getPlaylist().getCurrentItem().getStreamUrl().startsWith("http://127.0.0.1:"));

        int index = zone.getPlaylist().getIndexPlaying();
        click(p, "ff_button");
        assertEquals(index + 1, zone.getPlaylist().getIndexPlaying());
        click(p, "rew_button");
        assertEquals(index, zone.getPlaylist().getIndexPlaying());
        click(p, "play_button");
        assertEquals(PlayerState.PAUSED, zone.getPlayerState());
        // a finger on the middle of the position bar: half way into the 3 s song
        SpeakerDrawer.touch(p, p.find("position_seek_bar"));
        assertEquals(1500, zone.getPlayerPosition(), 300);
        click(p, "play_button");
        assertEquals(PlayerState.PLAYING, zone.getPlayerState());
        // repeat goes off, all, one; shuffle on: on the speaker and on the buttons
        click(p, "repeat_button");
        assertEquals(LoopMode.ALL, zone.getPlaylist().getLoopMode());
        click(p, "repeat_button");
        assertEquals(LoopMode.ONE, zone.getPlaylist().getLoopMode());
        assertEquals("Repeat: One", SpeakerDrawer.text(p, "repeat_button"));
        click(p, "random_button");
        assertEquals(ShuffleMode.SHUFFLE, zone.getPlaylist().getShuffleMode());
        assertEquals("Shuffle: On", SpeakerDrawer.text(p, "random_button"));
        click(p, "stop_button");
        p.settle(1);
        assertEquals(PlayerState.STOPPED, zone.getPlayerState());
    }

    private static void click(Phone p, String what) {
        SpeakerDrawer.quick(p, p.find(what));
    }
}
