package com.zennolor.avc.diga.musicstreaming.device;

import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Phone;

import static org.junit.Assert.assertEquals;

/** A drop on a group that another controller has just changed (the retry on REQUEST); the group's play/pause in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerGroupPlayTest {

    @Test
    public void dropOnChangedGroupThenToggleIt() {
        Phone p = SpeakerDrawer.closeGuidance(SpeakerDrawer.open(new Phone().launchToMain()));
        PlayerManager manager = PlayerManager.getInstance(p.top());
        Player living = SpeakerDrawer.player(p, "living");
        Player kitchen = SpeakerDrawer.player(p, "kitchen");
        Player bedroom = SpeakerDrawer.player(p, "bedroom");
        manager.createZone(bedroom, list());
        manager.createZone(living, list(kitchen));
        SpeakerDrawer.frames(p.settle(3), 3);

        // another controller puts Living Room under Kitchen; the drawer still shows Living Room leading when Bedroom drops
        manager.createZone(bedroom, list(living));
        manager.createZone(kitchen, list(living));
        SpeakerDrawer.drag(p, "Bedroom", "Living Room");
        assertEquals(list(living, bedroom), SpeakerDrawer.zone(p, "living").getPlayers());
        assertEquals(list(kitchen), SpeakerDrawer.zone(p, "kitchen").getPlayers());

        // the group plays this phone's song, looped; its button in the drawer pauses and resumes it
        SpeakerDrawer.closeGuidance(SpeakerDrawer.closeGuidance(p).tap("Living Room"));
        SpeakerDrawer.playPhoneSong(p, "Morning Light");
        SpeakerDrawer.quick(p, p.find("repeat_button"));
        Zone group = SpeakerDrawer.zone(p, "living");
        assertEquals(PlayerState.PLAYING, group.getPlayerState());
        SpeakerDrawer.closeGuidance(SpeakerDrawer.open(p));
        toggle(p, group, PlayerState.PAUSED);
        assertEquals(PlayerState.PAUSED, group.getPlayerState());
        toggle(p, group, PlayerState.PLAYING);
        assertEquals(PlayerState.PLAYING, group.getPlayerState());
    }

    /**
     * Taps the group's button, then waits for the group to reach the state and the row to be bound with it, which the next tap reverses. Taps
     * are more than half a second apart in real time: the drawer ignores quicker ones.
     */
    private static void toggle(Phone p, Zone group, PlayerState state) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        SpeakerDrawer.quick(p, SpeakerDrawer.row(p, "Living Room").findViewById(p.top().getResources()
                .getIdentifier("imageButtonPlaybackToggle", "id", p.top().getPackageName())));
        for (int i = 0; i < 60 && (group.getPlayerState() != state || (boolean) ReflectionHelpers.getField(
                SpeakerDrawer.row(p, "Living Room"), "mIsPlaying") != (state == PlayerState.PLAYING)); i++) {
            p.settle(0.5);
        }
    }

    private static List<Player> list(Player... players) {
        return new ArrayList<>(Arrays.asList(players));
    }
}
