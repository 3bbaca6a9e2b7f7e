package com.zennolor.avc.diga.musicstreaming.wifisetting;

import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.WiFiSettingActivity;

import org.junit.Test;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The speaker drawer's add speaker and Settings > Wi-Fi setting open the setup at its guidance (the speaker models). */
public class WiFiSettingEntriesTest extends WiFiSettingFlow {

    @Test
    public void speakerDrawerAndSettingsOpenTheGuidance() {
        Phone p = new Phone().launchToMain();
        speakerDrawer(p).tap("add_speaker");
        assertGuidance(p);
        p.tap("skip").settle(2);
        assertEquals(MainActivity.class, p.top().getClass());
        speakerDrawer(p).tap("btnMenu").tap("wifiSetting");
        assertGuidance(p);
    }

    private static Phone speakerDrawer(Phone p) {
        if (p.find("add_speaker") == null) {
            p.tap("speaker_button");
        }
        for (int i = 0; i < 5 && p.dialog() != null; i++) {
            // the guidance pop-ups the speaker drawer opens are closed with Back
            p.dialog().onBackPressed();
            p.settle(1);
        }
        return p;
    }

    private static void assertGuidance(Phone p) {
        assertEquals(p.texts(), WiFiSettingActivity.class, p.top().getClass());
        assertNotNull(p.texts(), p.find("button_0"));
    }
}
