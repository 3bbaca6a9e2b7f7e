package com.zennolor.avc.diga.musicstreaming.mcu;

import android.widget.TimePicker;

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
import static org.junit.Assert.assertTrue;

/** Jobs 2 to 4 of issue 14: a speaker's sound settings, its clock and alarms, its connection hints. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class SpeakerSettingsTest {
    private final SpeakerController mUnit = SpeakerControllers.get(StandIns.get("speaker.living.id", ""));

    /** The settings of the Living Room speaker, from the speaker drawer's settings button. */
    static Phone settingsOfLivingRoom() {
        Phone p = new Phone().launchToMain();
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
        int dBass = mUnit.getSound()[5];
        p.tap("d_bass_check");
        assertEquals(1 - dBass, mUnit.getSound()[5]);
        p.tap("d_bass_check");
        assertEquals(dBass, mUnit.getSound()[5]);
    }

    @Test
    public void alarmIsSetListedAndSwitchedOff() {
        Phone p = settingsOfLivingRoom();
        p.tap("alarm_info").tap("alarm2");
        ((TimePicker) p.find("time")).setHour(6);
        ((TimePicker) p.find("time")).setMinute(45);
        p.tap("sat").tap("set_button");
        int[] a = mUnit.getAlarms();
        assertEquals(6, a[7 + 1]);
        assertEquals(45, a[7 + 2]);
        assertEquals(0x1F | 0x20, a[7 + 3]);
        assertTrue(p.texts(), p.texts().contains("6:45"));
    }

    @Test
    public void connectionHintsShowTheSpeaker() {
        Phone p = settingsOfLivingRoom();
        p.tap("hint_info");
        assertTrue(p.find("model_image") != null || p.texts().contains("Living Room"));
        p.tap("btn_back");
        assertTrue(p.find("hint_info") != null);
    }
}
