package com.zennolor.avc.diga.musicstreaming.controlpoint;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

/** A media server's track plays on this phone queued with its folder, then on a speaker given its URL. */
@RunWith(RobolectricTestRunner.class)
public class ServerTrackPlaysTest {
    /**
     * Walks the available zones in order and returns the first whose lead player shows this
     * display name, or null when none does; a speaker that is only a member of another zone is
     * never matched.
     */
    static Zone zone(Phone p, String name) {
        for (Zone z : PlayerManager.getInstance(p.top()).getAvailableZones()) {
            if (name.equals(z.getLeadPlayer().getDisplayName())) {
                return z;
            }
        }
        return null;
    }

    @Test
    public void playsOnThePhoneAndOnASpeaker() {
        PlaybackManager pm = PlaybackManager.getInstance();
        Phone p = new Phone().launchToMain();
        Dlna.browse(p, "Living Room NAS", "Morning Album", "Sunrise");
        // isSelf ties the playback to the phone itself, not to some other output that may still be
        // selected.
        Dlna.until(p, () -> pm.isPlaying() && pm.getSelectDevice().isSelf(), "the track plays on the phone");
        assertNotNull("the folder's tracks are queued:\n" + p.texts(), p.find("3 songs"));

        // Selecting the speaker comes before the second browse, so the same track is sent to the
        // speaker and not to the phone.
        Dlna.select(p, "Living Room");
        Dlna.browse(p, "Living Room NAS", "Morning Album", "Sunrise");
        Zone zone = zone(p, "Living Room");
        // The current item is awaited as well as PLAYING, because its stream URL is read right
        // after this.
        Dlna.until(p, () -> zone.getPlayerState() == PlayerState.PLAYING && zone.getPlaylist().getCurrentItem() != null,
                "the speaker plays the track");
        MediaItem item = zone.getPlaylist().getCurrentItem();
        // The URL is the assertion message, so a failure shows what the speaker was actually
        // given.
        assertTrue(item.getStreamUrl(), item.getStreamUrl().startsWith("http://127.0.0.2:"));
    }
}
