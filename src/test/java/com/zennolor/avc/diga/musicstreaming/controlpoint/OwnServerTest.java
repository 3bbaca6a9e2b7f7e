package com.zennolor.avc.diga.musicstreaming.controlpoint;

import static org.junit.Assert.assertTrue;

import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.upnp.MediaRenderer;
import standin.upnp.UpnpNetwork;

/** This phone's own files reach a renderer and a speaker through the app's own media server. */
@RunWith(RobolectricTestRunner.class)
public class OwnServerTest {
    @Test
    public void phonesFilesPlayOnTheRendererAndTheSpeaker() {
        MediaRenderer den = UpnpNetwork.get().renderer("den");
        Phone p = new Phone().launchToMain();
        Dlna.select(p, "Den Speaker");
        Dlna.browse(p, "Music on this device", "Songs", "City Rain");
        Dlna.until(p, () -> "PLAYING".equals(den.getTransportState()) && den.getUri().startsWith("http://127.0.0.1:"),
                "the renderer plays the phone's file from the app's own server, got " + den.getUri());

        Dlna.select(p, "Kitchen");
        Dlna.browse(p, "Music on this device", "Songs", "City Rain");
        Zone zone = ServerTrackPlaysTest.zone(p, "Kitchen");
        Dlna.until(p, () -> zone.getPlayerState() == PlayerState.PLAYING && zone.getPlaylist().getCurrentItem() != null,
                "the speaker plays the phone's file");
        // The URL is read only after the wait, because that wait ensures the current item is not
        // null.
        String url = zone.getPlaylist().getCurrentItem().getStreamUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
    }
}
