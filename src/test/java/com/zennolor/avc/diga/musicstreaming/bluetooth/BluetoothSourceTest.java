package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.bluetooth.BluetoothProfile;

import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;
import standin.StandIns;
import standin.alljoyn.SpeakerControllers;
import standin.bluetooth.BluetoothSpeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Use another music app" in Browse switches the speaker to its Bluetooth input and connects the phone to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class BluetoothSourceTest {

    @Test
    public void otherMusicAppPlaysThroughTheSpeakersBluetoothInput() {
        System.setProperty("bluetooth.speakers", "lamp,living"); // Living Room's Bluetooth input, paired
        Phone p = new Phone().launchToMain();
        String living = StandIns.get("speaker.living.id", null);
        BluetoothSpeakers.Speaker input = BluetoothSpeakers.get(StandIns.get("bluetooth.speaker.living.mac", null));
        p.tap("speaker_button");
        for (int i = 0; i < 5 && p.dialog() != null; i++) {
            p.tap(p.find("Close") != null ? "Close" : "Done"); // the drawer's guidance pop-ups
        }
        p.tap("Living Room");
        assertEquals(living, PlaybackManager.getInstance().getSelectDevice().getId());

        for (int i = 0; i < 5 && p.dialog() != null; i++) {
            p.tap("Close"); // e.g. the speaker's firmware notice
        }
        android.widget.ListView sources = (android.widget.ListView) p.find("source_list");
        for (int i = 0; i < sources.getCount() && p.find("Use another music app") == null; i += 2) {
            sources.setSelection(i); // the user scrolls down the sources
            p.settle(0.5);
        }
        p.tap("Use another music app");
        assertTrue(BtSteps.waitFor(p, () -> p.find("Connect to Living Room BT over Bluetooth?") != null, 20));
        assertEquals(McuSelector.BLUETOOTH.getValue(), SpeakerControllers.get(living).getSelector());
        assertEquals(BluetoothProfile.STATE_CONNECTED, input.getA2dpState());
        p.tap("OK"); // the app steps aside for the other music app
        assertTrue(shadowOf(p.top()).isTaskMovedToBack());
    }
}
