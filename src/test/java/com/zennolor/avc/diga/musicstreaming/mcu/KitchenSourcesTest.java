package com.zennolor.avc.diga.musicstreaming.mcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;
import standin.StandIns;
import standin.alljoyn.SpeakerController;
import standin.alljoyn.SpeakerControllers;

import static com.zennolor.avc.diga.musicstreaming.mcu.McuSourcesTest.browseSources;
import static com.zennolor.avc.diga.musicstreaming.mcu.SourceSwitchTest.assertState;
import static com.zennolor.avc.diga.musicstreaming.mcu.SourceSwitchTest.browse;
import static com.zennolor.avc.diga.musicstreaming.mcu.SourceSwitchTest.source;
import static com.zennolor.avc.diga.musicstreaming.mcu.SourceSwitchTest.tap;

/** The Kitchen speaker's DAB presets, memory recordings and TV input, each from Browse. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class KitchenSourcesTest {

    @Test
    public void dabMemoryAndTv() {
        Phone p = browseSources("Kitchen");
        SpeakerController unit = SpeakerControllers.get(StandIns.get("speaker.kitchen.id", ""));
        source(p, unit, "DAB", "Kitchen", 7);
        tap(p, "2  Jazz Line");
        // selector, status (0 play), folder, track, preset
        assertState(p, unit, 7, 0, 1, 1, 2);
        // the preset played closes Browse: open it again at the presets
        browse(p);
        tap(p, "3  News 24");
        assertState(p, unit, 7, 0, 1, 1, 3);
        // memory has no list: its first recording plays, the next one through the transport
        source(p, unit, "Memory", "Kitchen", 12);
        assertState(p, unit, 12, 0, 1, 1, 1);
        p.tap("ff_button");
        assertState(p, unit, 12, 0, 1, 2, 1);
        source(p, unit, "TV", "Kitchen", 4);
        assertState(p, unit, 4, 0, 1, 1, 1);
    }
}
