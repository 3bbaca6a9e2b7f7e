/*
 * Opens a speaker's page in speaker settings and checks that its name, firmware version, address,
 * MAC address and network name appear anywhere in the shown text.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

import static org.junit.Assert.assertTrue;

/** A speaker's name, network, firmware version and battery in speaker settings. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerInfoTest {

    @Test
    public void speakerSettingsShowTheSpeakersInfo() {
        Phone p = SpeakerDrawer.closeGuidance(SpeakerDrawer.open(new Phone().launchToMain()));
        // The speaker is picked by its shown name.
        p.tap("btnSetting").tap("Kitchen");
        p.settle(3);
        String info = p.texts();
        // The whole screen text is in the message, so a failure shows what was there instead.
        for (String s : new String[]{"Kitchen", "1.1.0", "127.0.0.1", "0a:1b:2c:3d:4e:02", "HomeNetwork"}) {
            assertTrue(s + " in " + info, info.contains(s));
        }
    }
}
