package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.bluetooth.BluetoothProfile;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;
import standin.StandIns;
import standin.bluetooth.BluetoothSpeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A paired Bluetooth speaker chosen in the speaker drawer plays the queue; connects made outside are followed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class BluetoothOutputTest {

    @Test
    public void pairedSpeakerPlaysAndOutsideConnectsAreFollowed() {
        System.setProperty("bluetooth.speaker.lamp.bonded", "true"); // paired earlier in the phone's settings
        Phone p = new Phone().launchToMain();
        BluetoothSpeakers.Speaker lamp = BluetoothSpeakers.get(StandIns.get("bluetooth.speaker.lamp.mac", null));
        p.tap("speaker_button");
        for (int i = 0; i < 5 && p.dialog() != null; i++) {
            p.tap(p.find("Close") != null ? "Close" : "Done"); // the drawer's guidance pop-ups
        }
        p.tap("toggleButtonOpenClose"); // "Other speakers": this phone, Bluetooth and DLNA speakers
        assertTrue(BtSteps.waitFor(p, () -> p.find(lamp.name) != null, 10));
        p.tap(lamp.name);
        assertTrue(BtSteps.waitFor(p, () -> p.dialog() == null, 20));
        assertEquals(BluetoothProfile.STATE_CONNECTED, lamp.getA2dpState());
        assertTrue(selected().isBluetooth());
        p.tap("Music on this device").tap("Songs").tap("Morning Light");
        assertTrue(PlaybackManager.getInstance().isPlaying());
        assertTrue(selected().isBluetooth());

        // switched off: the app falls back to this phone; switched on, it reconnects by itself and the phone's player
        // goes to it again
        lamp.powerOff();
        assertTrue(BtSteps.waitFor(p, () -> selected().isSelf(), 10));
        assertTrue(PlaybackManager.getInstance().getDeviceOtherAllplay().isSelf());
        lamp.powerOn();
        assertTrue(BtSteps.waitFor(p, () -> PlaybackManager.getInstance().getDeviceOtherAllplay().isBluetooth(), 10));
        assertEquals(lamp.mac, PlaybackManager.getInstance().getConnectedDeviceA2dp().getAddress());
    }

    private static Device selected() {
        return PlaybackManager.getInstance().getSelectDevice();
    }
}
