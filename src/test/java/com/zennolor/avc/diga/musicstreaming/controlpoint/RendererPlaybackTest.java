package com.zennolor.avc.diga.musicstreaming.controlpoint;

import static com.zennolor.avc.diga.musicstreaming.controlpoint.MediaServerBrowseTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.upnp.MediaRenderer;
import standin.upnp.UpnpNetwork;

/** Jobs 2-4: a server's tracks play on the phone, then on the renderer picked in the speaker drawer, which is watched. */
@RunWith(RobolectricTestRunner.class)
public class RendererPlaybackTest {
    static void selectRenderer(Phone phone) {
        phone.tap("speaker_button");
        if (phone.find("Other speakers") == null) {
            phone.tap("speaker_button");
        }
        if (phone.find("OFF") != null) {
            phone.tap("OFF");
        }
        until(phone, () -> phone.find("Den Speaker") != null, "the renderer is listed in the speaker drawer");
        phone.tap("Den Speaker");
    }

    @Test
    public void playsTheQueueOnTheRendererAndSeesItGo() {
        MediaRenderer den = UpnpNetwork.get().renderer("den");
        Phone phone = new Phone().launchToMain();
        MediaServerBrowseTest.openServer(phone, "Living Room NAS");
        until(phone, () -> phone.find("Morning Album") != null, "the server's folders are shown");
        phone.tap("Morning Album");
        until(phone, () -> phone.find("Sunrise") != null, "the folder's tracks are shown");
        phone.tap("Sunrise");
        until(phone, () -> PlaybackManager.getInstance().isPlaying()
                && PlaybackManager.getInstance().getSelectDevice().getDeviceType() == Device.DeviceType.SELF,
                "the server's track plays on the phone");

        selectRenderer(phone);
        until(phone, () -> PlaybackManager.getInstance().getSelectDevice().getDeviceType() == Device.DeviceType.DMR,
                "the renderer is selected");
        phone.tap("play_button");
        until(phone, () -> "PLAYING".equals(den.getTransportState()), "the renderer plays");
        String first = den.getUri();
        assertTrue(first, first.startsWith("http://127.0.0.2:"));
        phone.tap("play_button");
        until(phone, () -> "PAUSED_PLAYBACK".equals(den.getTransportState()), "the renderer pauses");
        int volume = den.getVolume();
        phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        phone.settle(1);
        assertEquals(volume + 1, den.getVolume());
        phone.tap("play_button");
        until(phone, () -> !first.equals(den.getUri()) && "PLAYING".equals(den.getTransportState()),
                "the next track of the queue plays at the end of the first");

        try {
            UpnpNetwork.get().setOnline("den", false);
            until(phone, () -> phone.find("Den Speaker") == null, "the renderer is shown gone");
        } finally {
            UpnpNetwork.get().setOnline("den", true);
        }
    }

    @Test
    public void playsThePhonesOwnFileOnTheRendererThroughTheAppsServer() {
        MediaRenderer den = UpnpNetwork.get().renderer("den");
        Phone phone = new Phone().launchToMain();
        MediaServerBrowseTest.openServer(phone, "Music on this device");
        until(phone, () -> phone.find("Songs") != null, "the phone's music is shown");
        phone.tap("Songs");
        until(phone, () -> phone.find("City Rain") != null, "the phone's songs are listed");
        phone.tap("City Rain");
        selectRenderer(phone);
        until(phone, () -> PlaybackManager.getInstance().getSelectDevice().getDeviceType() == Device.DeviceType.DMR,
                "the renderer is selected");
        phone.tap("play_button");
        until(phone, () -> "PLAYING".equals(den.getTransportState()) && den.getUri().startsWith("http://127.0.0.1:"),
                "the renderer plays the phone's file from the app's own media server, got " + den.getUri());
    }
}
