/*
 * Opens Settings from the main screen, taps each web link and compares the address its browser
 * intent carries. Then it switches the default locale and taps the manual again to see the address
 * change, and a finally block puts the old locale back so later tests in the same JVM don't
 * inherit it.
 */
package com.zennolor.avc.diga.musicstreaming.ui.settings;

import com.zennolor.avc.diga.musicstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import standin.Phone;

import static org.junit.Assert.assertEquals;

/** The online manual and hints and tips open in the browser, at the address for the phone's region. */
@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {
    @Test
    public void manualAndHintsOpenTheRegionsPages() {
        Phone p = new Phone().launchToMain();
        SettingsScreen.open(p);
        assertEquals("http://av.support.example/support/global/cs/audio/app/music_streaming/android/index.html",
                SettingsScreen.browsed(p, "onlineManual"));
        // Hints and tips is checked against the app's own string resource rather than a literal,
        // so it follows whatever that resource holds.
        assertEquals(p.top().getString(R.string.hints_and_tips_url), SettingsScreen.browsed(p, "hintsAndTips"));
        Locale before = Locale.getDefault();
        try {
            // The drawer is not reopened: the manual's address is picked when it is tapped, so the
            // new default locale already applies.
            Locale.setDefault(Locale.JAPAN);
            assertEquals("http://av.support.example/support/audio/app/music_streaming/android/index.html",
                    SettingsScreen.browsed(p, "onlineManual"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
