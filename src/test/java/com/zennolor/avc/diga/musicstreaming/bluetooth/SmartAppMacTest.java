/*
 * Starts the app the way another app would, through its splash activity with an intent extra
 * "DevMac" holding the lamp speaker's MAC. The app must then bond and A2DP-connect that speaker
 * and reach MainActivity within 40 wall-clock seconds. The three preferences are written first as
 * for a returning user, so the launch does not stop in the first-start screens.
 */
package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.zennolor.avc.diga.musicstreaming.WirelessSpeakerSplashActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.Phone;
import standin.StandIns;
import standin.bluetooth.BluetoothSpeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Another app launches the app with a speaker's MAC ("DevMac"): the app pairs and connects it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class SmartAppMacTest {

    @Test
    public void macHandedOverAtLaunchConnects() {
        // a user who went through the first start earlier
        Context app = RuntimeEnvironment.getApplication();
        // These values are written before Host.start and the splash launch so the app finds them
        // already set when it starts.
        Preferences.putBooleanPreference(app, "LicenseAgreement", true);
        Preferences.putBooleanPreference(app, "WiFiSettings.IsNotAllPlaySearch", false);
        Preferences.putBooleanPreference(app, "TUTORIAL_KEY", false);
        Host.start();
        BluetoothSpeakers.Speaker lamp = BluetoothSpeakers.get(StandIns.get("bluetooth.speaker.lamp.mac", null));
        Phone p = new Phone();
        // The colons are stripped from the MAC before it goes into the extra, so AA:BB:CC:DD:EE:FF
        // is handed over as AABBCCDDEEFF.
        p.start(new Intent(app, WirelessSpeakerSplashActivity.class).putExtra("DevMac", lamp.mac.replace(":", "")));
        boolean done = BtSteps.waitFor(p, () -> p.top() instanceof MainActivity
                && lamp.getA2dpState() == BluetoothProfile.STATE_CONNECTED, 40);
        // On a timeout, the message names the top activity, the bond state and the A2DP state,
        // showing which of the three never happened.
        assertTrue("top " + p.top() + " bonded " + lamp.isBonded() + " a2dp " + lamp.getA2dpState(), done);
        assertTrue(lamp.isBonded());
        assertEquals(BluetoothProfile.STATE_CONNECTED, lamp.getA2dpState());
    }
}
