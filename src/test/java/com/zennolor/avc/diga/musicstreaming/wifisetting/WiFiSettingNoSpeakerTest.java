package com.zennolor.avc.diga.musicstreaming.wifisetting;

import org.junit.After;
import org.junit.Test;

import standin.Phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A new user's first start with no speaker on the network: the setup search finds none and offers to add one. */
public class WiFiSettingNoSpeakerTest extends WiFiSettingFlow {

    @After
    public void speakersBack() {
        System.clearProperty("speakers");
    }

    @Test
    public void firstStartSearchFindsNoSpeakerAndOffersToAddOne() {
        System.setProperty("speakers", "");
        Phone p = new Phone().launch();
        for (int i = 0; i < 40 && p.find("agreeCheckBox") == null; i++) {
            p.settle(0.5);
        }
        p.tap("agreeCheckBox").tap("agreeTextView");
        assertTrue(p.texts(), shows(p, "Searching for speakers"));
        assertFalse(p.texts(), p.texts().contains("%s"));
        // the search gives up after 15 s
        assertTrue(p.texts(), shows(p, "No speaker was found"));
        p.tap("add_button");
        // the guidance starts with the speaker models
        for (int i = 0; i < 10 && p.find("button_0") == null; i++) {
            p.settle(1);
        }
        assertNotNull(p.texts(), p.find("button_0"));
    }
}
