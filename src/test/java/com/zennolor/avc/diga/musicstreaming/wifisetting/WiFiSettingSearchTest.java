/*
 * Starts the app fresh, accepts the agreement and then only lets time pass. It waits until the
 * main screen is on top and the WiFiSettings.FirstTime preference has been cleared.
 */
package com.zennolor.avc.diga.musicstreaming.wifisetting;

import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;

import org.junit.Test;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WiFiSettingSearchTest extends WiFiSettingFlow {

    @Test
    public void firstStartSearchFindsTheSpeakersAlreadySetUp() {
        Phone p = new Phone().launch();
        for (int i = 0; i < 40 && p.find("agreeCheckBox") == null; i++) {
            p.settle(0.5);
        }
        p.tap("agreeCheckBox").tap("agreeTextView");
        // no tap: the search screen opens and closes by itself once it sees the speakers on the network
        for (int i = 0; i < 150 && !(p.top() instanceof MainActivity && !Preferences.getBooleanPreference(app(), "WiFiSettings.FirstTime", true)); i++) {
            p.settle(1);
        }
        assertEquals(MainActivity.class, p.top().getClass());
        assertFalse("search screen shown", Preferences.getBooleanPreference(app(), "WiFiSettings.FirstTime", true));
    }
}
