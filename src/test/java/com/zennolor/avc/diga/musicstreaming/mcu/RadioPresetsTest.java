/*
 * Drives the app with taps to pick the FM source on the Living Room speaker, choose tuner presets
 * from its content list and step them with the forward and rewind buttons, checking the speaker's
 * play state after each step. source and content find rows by walking the shown view tree, lists
 * gathers content lists depth first, and assertUnit compares the first fields of the play state. A
 * second speaker is then grouped with the first through the player manager before another preset
 * is chosen and the whole state is checked.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Phone;
import standin.StandIns;
import standin.alljoyn.SpeakerController;
import standin.alljoyn.SpeakerControllers;

import static com.zennolor.avc.diga.musicstreaming.mcu.McuSourcesTest.browseSources;
import static com.zennolor.avc.diga.musicstreaming.mcu.McuSourcesTest.row;
import static org.junit.Assert.assertEquals;

/** Tuner presets with preset up/down, re-transmitted to a grouped speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class RadioPresetsTest {

    private static void source(Phone p, String source) {
        // Only one back tap is made, so the phone must be at the source list or one screen past
        // it.
        if (p.find("source_list") == null) {
            p.tap("top_back_button");
        }
        row("source_list", source, p);
        row("mcu_device_list", "Living Room", p);
        p.settle(2);
    }

    /** Taps the row with this text in the content list shown last (the one on top). */
    private static void content(Phone p, String text) {
        java.util.List<ListView> lists = new ArrayList<>();
        lists(p.top().getWindow().getDecorView(), lists);
        // Lists are gathered in view-tree order, so the last one found is taken as the one on top;
        // if no content list is shown, index -1 throws.
        row(lists.get(lists.size() - 1), text, p, true);
    }

    private static void lists(View v, java.util.List<ListView> found) {
        if (v.isShown() && v.getId() == R.id.content_list) {
            found.add((ListView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            lists(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /** Selector, status, folder, track, preset, output mode of the unit: only the given ones are checked. */
    private static void assertUnit(SpeakerController unit, Phone p, int... expected) {
        int[] s = unit.getPlayState();
        // Only the first expected.length fields are compared, as strings, so a failure prints both
        // arrays together with the shown texts.
        assertEquals(p.texts(), Arrays.toString(expected), Arrays.toString(Arrays.copyOf(s, expected.length)));
    }

    @Test
    public void tunerPresetsReTransmittedToGroup() {
        Phone p = browseSources("Living Room");
        SpeakerController unit = SpeakerControllers.get(StandIns.get("speaker.living.id", ""));
        source(p, "FM");
        content(p, "2  93.20");
        // Index 4 is the preset field: preset 2 is chosen, forward makes it 3, and two rewinds
        // make it 1.
        assertEquals(2, unit.getPlayState()[4]);
        p.tap("ff_button");
        assertEquals(3, unit.getPlayState()[4]);
        p.tap("rew_button");
        p.tap("rew_button");
        assertEquals(1, unit.getPlayState()[4]);

        // Kitchen joins Living Room's group: the tuner is re-transmitted when a preset is chosen
        PlayerManager manager = PlayerManager.getInstance(p.top());
        Player living = null;
        Player kitchen = null;
        for (Zone z : manager.getAvailableZones()) {
            for (Player pl : z.getPlayers()) {
                // A player stays null unless its id matches, and a later match overwrites an
                // earlier one.
                living = pl.getID().equals(unit.getPlayerId()) ? pl : living;
                kitchen = pl.getID().equals(StandIns.get("speaker.kitchen.id", "")) ? pl : kitchen;
            }
        }
        manager.createZone(living, new ArrayList<>(Arrays.asList(kitchen)));
        p.settle(3);
        content(p, "4  104.30");
        assertUnit(unit, p, 5, 0, 1, 1, 4, 1);
    }
}
