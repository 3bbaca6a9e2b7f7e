/*
 * Drives the internet radio browse screen on this phone. It opens Radio and then Jazz, and checks
 * that the list pages in stations at its end until all 25 are loaded. It then opens the search
 * form, saves the screen's state and writes it into a Parcel, and searches by station name.
 * AirableScreens carries out the taps, scrolls and form filling.
 */
package com.zennolor.avc.diga.musicstreaming.airable;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ListView;

import com.zennolor.avc.diga.musicstreaming.content.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Browsing a service: folders, pages loaded at the list's end (the footer), search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class AirableBrowseTest {

    @Test
    public void foldersPagesAndSearch() {
        Phone p = AirableScreens.sources(null);
        p.tap("Radio").tap("Jazz");
        ListView list = AirableScreens.list(p);
        assertNotNull(p.find("Jazz Radio 1"));
        // one page of 10 stations, the loading footer below them
        assertEquals(1, list.getFooterViewsCount());
        // A row at position 0, ten stations at positions 1 to 10, and the footer make 12 rows
        // before any scroll.
        assertEquals(1 + 10 + 1, list.getCount());
        // There are at most five scrolls, and the loop stops as soon as the footer is removed.
        // With pages of ten, the 25 stations need two more pages after the first.
        for (int i = 0; i < 5 && list.getFooterViewsCount() > 0; i++) {
            AirableScreens.scrollToEnd(p);
        }
        assertEquals("all 25 stations, no footer", 1 + 25, list.getCount());
        assertEquals("Jazz Radio 25", ((Content) list.getItemAtPosition(25)).getTitle());

        p.tap("back_button").tap("Search");
        assertNotNull("no search form: " + p.texts(), p.find("Station name *"));
        // the form with its select field is kept when the screen's state is saved
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(p.top(), state);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle into a Parcel throws if the saved state holds a value that cannot be
        // parcelled, and that is what this step checks. The parcel is recycled without being read
        // back.
        state.writeToParcel(parcel, 0);
        parcel.recycle();
        AirableScreens.fill(p, "Rock Radio 2");
        p.tap("Search");
        assertNotNull("no hit: " + p.texts(), p.find("Rock Radio 2"));
        assertNotNull(p.find("Rock Radio 20"));
        // The search for Rock Radio 2 also matches Rock Radio 20, while a Jazz station with the
        // same number must not appear.
        assertNull(p.find("Jazz Radio 2"));
    }
}
