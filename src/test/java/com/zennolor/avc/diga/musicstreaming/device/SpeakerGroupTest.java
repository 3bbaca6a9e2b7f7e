package com.zennolor.avc.diga.musicstreaming.device;

import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.Phone;

import static org.junit.Assert.assertEquals;

/** Grouping by drag and drop in the drawer; who leads after a join, a hand-over and a leave. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerGroupTest {

    @Test
    public void dragSpeakersTogetherAndApart() {
        Phone p = SpeakerDrawer.closeGuidance(SpeakerDrawer.open(new Phone().launchToMain()));
        PlayerManager manager = PlayerManager.getInstance(p.top());
        for (Zone z : manager.getAvailableZones()) {
            for (Player player : z.getPlayers()) {
                manager.createZone(player, new ArrayList<Player>());
            }
        }
        SpeakerDrawer.frames(p, 10);

        // a join: the speaker dropped on leads
        SpeakerDrawer.drag(p, "Kitchen", "Living Room");
        SpeakerDrawer.drag(p, "Bedroom", "Living Room");
        assertEquals(SpeakerDrawer.ids("living", "kitchen", "bedroom"), SpeakerDrawer.members(p, "living"));

        // a hand-over: the leader dragged out leaves its group to the next speaker
        SpeakerDrawer.drag(p, "Living Room", null);
        assertEquals(SpeakerDrawer.ids("kitchen", "bedroom"), SpeakerDrawer.members(p, "kitchen"));
        assertEquals(SpeakerDrawer.ids("living"), SpeakerDrawer.members(p, "living"));

        // a leave: the other speaker dragged out
        SpeakerDrawer.drag(p, "Bedroom", null);
        assertEquals(SpeakerDrawer.ids("kitchen"), SpeakerDrawer.members(p, "kitchen"));
        assertEquals(SpeakerDrawer.ids("bedroom"), SpeakerDrawer.members(p, "bedroom"));
    }
}
