/*
 * Takes the selected speaker offline and checks that it leaves the drawer's list and that another
 * speaker can then be selected. It then brings the speaker back online and checks that it returns
 * to the list.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.allplay.AllPlaySpeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A speaker that goes off while selected leaves the drawer; another one can be chosen, and it comes back. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerLostTest {

    @Test
    public void selectedSpeakerDisappears() {
        Phone p = SpeakerDrawer.closeGuidance(SpeakerDrawer.open(new Phone().launchToMain()));
        SpeakerDrawer.closeGuidance(p.tap("Bedroom"));
        // The drawer is opened again so that its list can be watched while Bedroom goes away.
        SpeakerDrawer.open(p);
        String bedroom = SpeakerDrawer.id("bedroom");
        // The finally block puts Bedroom back online even when an assertion fails, so the later
        // steps start from a full set of speakers.
        try {
            AllPlaySpeakers.current().setOnline(bedroom, false);
            // Time passes first so the change reaches the app, then frames are drawn so the list
            // is redrawn.
            SpeakerDrawer.frames(p.settle(3), 3);
            assertFalse(SpeakerDrawer.texts(p.find("speaker_list")).contains("Bedroom"));
            SpeakerDrawer.closeGuidance(p.tap("Kitchen"));
            // Tapping Kitchen moves the selection away from the lost speaker.
            assertEquals(SpeakerDrawer.id("kitchen"), PlaybackManager.getInstance().getSelectDevice().getId());
        } finally {
            AllPlaySpeakers.current().setOnline(bedroom, true);
        }
        SpeakerDrawer.open(p);
        // Waiting is needed before the list is read, since Bedroom reappears only after the change
        // is picked up.
        SpeakerDrawer.frames(p.settle(3), 3);
        assertTrue(SpeakerDrawer.texts(p.find("speaker_list")).contains("Bedroom"));
    }
}
