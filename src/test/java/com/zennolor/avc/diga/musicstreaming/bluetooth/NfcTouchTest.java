/*
 * Drives an NFC round trip with the lamp speaker. The phone starts on the main screen with the
 * lamp unbonded. A first tag touch must leave the lamp bonded and A2DP-connected, show the toast
 * "Bluetooth connected." and write tunnel data, and a second touch must disconnect it with the
 * matching toast. Each touch is followed by BtSteps.waitFor, which polls for up to 20 wall-clock
 * seconds because connecting and disconnecting take time. The settings menu is then opened to
 * check that it has no FeliCa touch entry.
 */
package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.bluetooth.BluetoothProfile;

import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.StandIns;
import standin.bluetooth.BluetoothSpeakers;
import standin.nfc.SpeakerNfcTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Touching the speaker's NFC tag pairs and connects it, touching again disconnects; no FeliCa menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class NfcTouchTest {

    @Test
    public void touchPairsAndConnectsThenDisconnects() {
        Phone p = new Phone().launchToMain();
        BluetoothSpeakers.Speaker lamp = BluetoothSpeakers.get(StandIns.get("bluetooth.speaker.lamp.mac", null));
        // The first touch only tests pairing if the lamp starts unbonded; otherwise it would only
        // prove a reconnect.
        assertTrue(!lamp.isBonded());

        assertTrue(SpeakerNfcTag.touchPhone(lamp.mac));
        // The wait also needs MainActivity on top, so the toast and top-activity checks below read
        // the state after the app is back on its main screen.
        assertTrue(BtSteps.waitFor(p, () -> p.top() instanceof MainActivity
                && lamp.getA2dpState() == BluetoothProfile.STATE_CONNECTED, 20));
        assertTrue(lamp.isBonded());
        assertEquals(BluetoothProfile.STATE_CONNECTED, lamp.getA2dpState());
        assertEquals("Bluetooth connected.", ShadowToast.getTextOfLatestToast());
        assertTrue(p.top() instanceof MainActivity);
        assertTrue(lamp.tunnelData != null); // the phone wrote the tunnel-mode block into the tag

        assertTrue(SpeakerNfcTag.touchPhone(lamp.mac));
        // Matching only the prefix "Bluetooth disc" waits for the new toast, and the asserts that
        // follow then check its full text.
        assertTrue(BtSteps.waitFor(p, () -> p.top() instanceof MainActivity
                && ShadowToast.getTextOfLatestToast().startsWith("Bluetooth disc"), 20));
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, lamp.getA2dpState());
        assertEquals("Bluetooth disconnected.", ShadowToast.getTextOfLatestToast());
        assertTrue(p.top() instanceof MainActivity);

        // no FeliCa chip here: the settings have no FeliCa touch entry
        p.tap("speaker_button").tap("btnMenu");
        assertNull(p.find("felicaTouch"));
    }
}
