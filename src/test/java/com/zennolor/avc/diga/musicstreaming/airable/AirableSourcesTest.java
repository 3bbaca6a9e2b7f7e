/*
 * Opens the Browse panel on the Living Room speaker and checks that Radio, Podcasts, TIDAL and
 * Deezer are all sources. It then checks that tapping Radio first shows the note with
 * noteCheckBox, and that the Jazz folder appears only after close.
 */
package com.zennolor.avc.diga.musicstreaming.airable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The internet radio service's services are sources in Browse, with the note on an ALL2 speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class AirableSourcesTest {

    @Test
    public void servicesAreSourcesAndTheNoteShowsFirst() {
        Phone p = AirableScreens.sources("Living Room");
        for (String service : new String[] {"Radio", "Podcasts", "TIDAL", "Deezer"}) {
            // texts() puts the screen's text into the failure message, so a missing source shows
            // what was on screen instead.
            assertNotNull(service + " not a source: " + p.texts(), p.find(service));
        }
        p.tap("Radio");
        assertNotNull("no note before the service opens", p.find("noteCheckBox"));
        assertNull(p.find("Jazz"));
        p.tap("close");
        assertNotNull("the service did not open: " + p.texts(), p.find("Jazz"));
    }
}
