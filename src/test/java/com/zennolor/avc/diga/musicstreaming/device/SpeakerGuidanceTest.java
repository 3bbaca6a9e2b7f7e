package com.zennolor.avc.diga.musicstreaming.device;

import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The pop-ups on opening the drawer, and their "show next time" boxes. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerGuidanceTest {

    @Test
    public void popUpsOnOpeningTheDrawerCanBeTurnedOff() {
        Phone p = SpeakerDrawer.open(new Phone().launchToMain());
        MainActivity main = (MainActivity) p.top();
        // an ALL05 among the speakers: its hint first, then the grouping guidance
        assertNotNull(p.dialog());
        p.tap("hintCheckBox").tap("Close");
        assertFalse(main.loadShowHint(main));
        assertNotNull(p.find("group_guidance_checkbox"));
        p.tap("group_guidance_checkbox").tap("Done");
        assertFalse(main.loadGroupingGuidanceNotification(main));
        assertNull(p.dialog());

        p.tap("btnDone");
        SpeakerDrawer.frames(p, 8);
        SpeakerDrawer.open(p);
        assertNull(p.dialog());
    }
}
