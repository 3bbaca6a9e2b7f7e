/*
 * Plays a server track on the "Den Speaker" renderer and then takes devices offline one at a time.
 * With the "nas" server offline, a fast-forward must mark a queued track unplayable. With the
 * renderer offline, playback must stop, the play button must be unselected and the renderer must
 * leave the list. Finally a queue reload must clear every unplayable mark. Each device is put back
 * online right after its check, so the later steps can reach it again.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

import static org.junit.Assert.assertTrue;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.upnp.MediaRenderer;
import standin.upnp.UpnpNetwork;

/** The selected renderer is watched and shown gone; the queue's server items are read again on reload. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWatchTest {
    /**
     * True while DeviceManager still lists a DMR named "Den Speaker"; it turns false once the app
     * drops the renderer.
     */
    private static boolean dens() {
        return DeviceManager.getInstance().getDeviceList(Device.DeviceType.DMR).stream()
                .anyMatch(d -> "Den Speaker".equals(d.getName()));
    }

    @Test
    public void rendererGoneIsShownAndQueueIsReRead() {
        MediaRenderer den = UpnpNetwork.get().renderer("den");
        Phone p = new Phone().launchToMain();
        Dlna.select(p, "Den Speaker");
        Dlna.browse(p, "Living Room NAS", "Night Album", "Moonlit Walk");
        Dlna.until(p, () -> "PLAYING".equals(den.getTransportState()), "the renderer plays");

        // the server goes away: its next track can't be had and is marked so
        UpnpNetwork.get().setOnline("nas", false);
        Dlna.tap(p, "ff_button");
        Dlna.until(p, () -> QueueManager.getInstance().getContentList().stream().anyMatch(Content::getCannotPlay),
                "the server's track is marked unplayable");
        // The server is back online before the reload, so reading the queue's items again can
        // succeed and clear their marks.
        UpnpNetwork.get().setOnline("nas", true);

        UpnpNetwork.get().setOnline("den", false);
        Dlna.until(p, () -> !PlaybackManager.getInstance().isPlaying() && !p.find("play_button").isSelected()
                && !dens(), "the renderer's going away is shown");
        UpnpNetwork.get().setOnline("den", true);

        // If the reload button is not on screen, the Queue tab is tapped first to show it.
        if (p.find("reload_button") == null) {
            Dlna.tap(p, "Queue");
        }
        Dlna.tap(p, "reload_button");
        Dlna.until(p, () -> QueueManager.getInstance().getContentList().stream().noneMatch(Content::getCannotPlay),
                "the queue's server items are read again");
    }
}
