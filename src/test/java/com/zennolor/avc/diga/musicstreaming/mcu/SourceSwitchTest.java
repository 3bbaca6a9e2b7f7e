package com.zennolor.avc.diga.musicstreaming.mcu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.Phone;
import standin.StandIns;
import standin.alljoyn.SpeakerController;
import standin.alljoyn.SpeakerControllers;

import static com.zennolor.avc.diga.musicstreaming.mcu.McuSourcesTest.browseSources;
import static com.zennolor.avc.diga.musicstreaming.mcu.McuSourcesTest.row;
import static org.junit.Assert.assertEquals;

/** Job 1 of issue 14: one speaker switched from FM to USB to AUX, each source then played. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class SourceSwitchTest {

    /** The list on top of the Browse panel (the screen pushed last). */
    private static ListView top(View v, ListView found) {
        if (v.isShown() && v instanceof ListView && v.getId() != View.NO_ID) {
            found = (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = top(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    private static void tap(Phone p, String text) {
        row(top(p.top().getWindow().getDecorView(), null), text, p, true);
    }

    private static void source(Phone p, SpeakerController unit, String source, int selector) {
        for (int i = 0; i < 4 && !"source_list".equals(p.top().getResources()
                .getResourceEntryName(top(p.top().getWindow().getDecorView(), null).getId())); i++) {
            p.tap("top_back_button");
        }
        tap(p, source);
        tap(p, "Living Room");
        assertEquals(p.texts(), selector, unit.getSelector());
    }

    @Test
    public void switchesSourcesOnOneSpeaker() {
        Phone p = browseSources("Living Room");
        SpeakerController unit = SpeakerControllers.get(StandIns.get("speaker.living.id", ""));
        source(p, unit, "FM", 5);
        tap(p, "2  93.20");
        assertEquals(2, unit.getPlayState()[4]);
        source(p, unit, "USB", 1);
        // the first track plays after the switch; the next one through the transport
        // (the Songs list's rows are not laid out under Robolectric: height 0, so rows are not tapped)
        assertEquals(p.texts(), "[1, 0, 1, 1]", Arrays.toString(Arrays.copyOf(unit.getPlayState(), 4)));
        p.tap("ff_button");
        assertEquals(p.texts(), "[1, 0, 1, 2]", Arrays.toString(Arrays.copyOf(unit.getPlayState(), 4)));
        source(p, unit, "AUX", 3);
    }
}
