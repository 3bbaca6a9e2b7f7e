package com.zennolor.avc.diga.musicstreaming.device;

import android.view.View;
import android.widget.AdapterView;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the drawer lists the speakers and outputs; a tapped speaker plays the queue and obeys the controls. */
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

        SpeakerDrawer.touch(p, p.find("browse_button"));
        p.tap("Music on this device").tap("Songs");
        click(p, "Harbour Song");
        Zone zone = SpeakerDrawer.zone(p, "living");
        assertEquals(PlayerState.PLAYING, zone.getPlayerState());
        assertEquals("Harbour Song", zone.getPlaylist().getCurrentItem().getTitle());
        // this phone's file goes out through the app's own media server
        assertTrue(zone.getPlaylist().getCurrentItem().getStreamUrl().startsWith("http://127.0.0.1:"));

        int index = zone.getPlaylist().getIndexPlaying();
        click(p, "ff_button");
        assertNotEquals(index, zone.getPlaylist().getIndexPlaying());
        click(p, "play_button");
        assertEquals(PlayerState.PAUSED, zone.getPlayerState());
        click(p, "play_button");
        assertEquals(PlayerState.PLAYING, zone.getPlayerState());
        click(p, "repeat_button");
        assertNotEquals(LoopMode.NONE, zone.getPlaylist().getLoopMode());
        click(p, "random_button");
        assertEquals(ShuffleMode.SHUFFLE, zone.getPlaylist().getShuffleMode());
        click(p, "stop_button");
        assertEquals(PlayerState.STOPPED, zone.getPlayerState());
    }

    /** A tap that lets only half a second pass (the songs are 3 s long). */
    static void click(Phone p, String what) {
        View v = p.find(what);
        for (View q = v; q != null; q = q.getParent() instanceof View ? (View) q.getParent() : null) {
            if (q.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) q.getParent();
                int pos = list.getPositionForView(q);
                list.performItemClick(q, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (q.isClickable()) {
                q.performClick();
                break;
            }
        }
        p.settle(0.5);
    }
}
