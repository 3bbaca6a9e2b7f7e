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

/** Job 2: grouping by drag and drop in the drawer; who leads after a join, a hand-over and a leave. */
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
        assertEquals(members("living", "kitchen", "bedroom"), members(p, "living"));

        // a hand-over: the leader dragged out leaves its group to the next speaker
        SpeakerDrawer.drag(p, "Living Room", null);
        assertEquals(members("kitchen", "bedroom"), members(p, "kitchen"));
        assertEquals(members("living"), members(p, "living"));

        // a leave: the other speaker dragged out
        SpeakerDrawer.drag(p, "Bedroom", null);
        assertEquals(members("kitchen"), members(p, "kitchen"));
        assertEquals(members("bedroom"), members(p, "bedroom"));
    }

    private static String members(String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(SpeakerDrawer.id(key)).append(' ');
        }
        return sb.toString();
    }

    /** The zone's players, the leader first. */
    private static String members(Phone p, String key) {
        StringBuilder sb = new StringBuilder();
        for (Player player : SpeakerDrawer.zone(p, key).getPlayers()) {
            sb.append(player.getID()).append(' ');
        }
        return sb.toString();
    }
}
