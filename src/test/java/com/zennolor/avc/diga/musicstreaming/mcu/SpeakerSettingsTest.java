/*
 * Opens the Living Room speaker's settings from the speaker drawer and checks that tapping the
 * d_bass_check box flips the matching sound field on the speaker.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;
import standin.StandIns;
import standin.alljoyn.SpeakerController;
import standin.alljoyn.SpeakerControllers;

import static com.zennolor.avc.diga.musicstreaming.mcu.McuSourcesTest.row;
import static org.junit.Assert.assertEquals;

/** A speaker's sound settings reach the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class SpeakerSettingsTest {
    private static SpeakerController unit() {
        return SpeakerControllers.get(StandIns.get("speaker.living.id", ""));
    }

    /** The settings of the Living Room speaker, from the speaker drawer's settings button. */
    static Phone settingsOfLivingRoom() {
        Phone p = new Phone().launchToMain();
        // The drawer is opened only when its settings button isn't already shown.
        if (p.find("btnSetting") == null) {
            p.tap("speaker_button");
        }
        p.tap("btnSetting");
        row("setting_list", "Living Room", p);
        return p;
    }

    @Test
    public void soundSettingsReachTheSpeaker() {
        Phone p = settingsOfLivingRoom();
        int dBass = unit().getSound()[5];
        p.tap("d_bass_check");
        // Assumes field 5 holds 0 or 1: from 0 it must become 1, and from 1 it must become 0.
        assertEquals(1 - dBass, unit().getSound()[5]);
    }
}
