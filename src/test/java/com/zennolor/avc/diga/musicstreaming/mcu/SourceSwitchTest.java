package com.zennolor.avc.diga.musicstreaming.mcu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennolor.avc.diga.musicstreaming.R;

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
import static org.robolectric.Shadows.shadowOf;

/** One speaker switched from FM to USB to AUX, each source then played and shown. */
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

    /** Taps the row with this text in the list on top of the Browse panel. */
    static void tap(Phone p, String text) {
        // the rows come with the speaker's answers (on real threads): wait for them a bounded while
        for (int i = 0; i < 20 && row(top(p.top().getWindow().getDecorView(), null), text, p, false) == null; i++) {
            p.settle(0.5);
        }
        row(top(p.top().getWindow().getDecorView(), null), text, p, true);
    }

    /** A played track or preset closes the Browse panel (height 0) to show the playing screen: opens it again. */
    static void browse(Phone p) {
        if (p.find("browse_main_container").getHeight() == 0) {
            p.tap("browse_button");
        }
    }

    /** Back to the source list, then this source on this speaker, which switches to it. */
    static void source(Phone p, SpeakerController unit, String source, String speaker, int selector) {
        browse(p);
        for (int i = 0; i < 4 && !"source_list".equals(p.top().getResources()
                .getResourceEntryName(top(p.top().getWindow().getDecorView(), null).getId())); i++) {
            p.tap("top_back_button");
        }
        tap(p, source);
        tap(p, speaker);
        assertEquals(p.texts(), selector, unit.getSelector());
    }

    /** Waits a bounded while for the unit's first play-state fields (selector, status, folder, track...). */
    static void assertState(Phone p, SpeakerController unit, int... expected) {
        String want = Arrays.toString(expected);
        for (int i = 0; i < 20 && !want.equals(Arrays.toString(Arrays.copyOf(unit.getPlayState(), expected.length))); i++) {
            p.settle(0.5);
        }
        assertEquals(p.texts(), want, Arrays.toString(Arrays.copyOf(unit.getPlayState(), expected.length)));
    }

    /** The playing screen's source button and jacket show this source's pictures. */
    private static void assertPictures(Phone p, McuSelector selector) {
        ImageView button = p.top().findViewById(R.id.restreaming_button);
        ImageView jacket = p.top().findViewById(R.id.jacketView);
        assertEquals(selector.getmRestreamingButtonIdId(), shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(selector.getArtworkId(), shadowOf(jacket.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchesSourcesOnOneSpeaker() {
        Phone p = browseSources("Living Room");
        SpeakerController unit = SpeakerControllers.get(StandIns.get("speaker.living.id", ""));
        source(p, unit, "FM", "Living Room", 5);
        tap(p, "2  93.20");
        assertEquals(2, unit.getPlayState()[4]);
        assertPictures(p, McuSelector.FM);
        source(p, unit, "USB", "Living Room", 1);
        assertPictures(p, McuSelector.USB);
        // the first track plays after the switch; a track tapped in the Songs list plays next
        assertEquals(p.texts(), "[1, 0, 1, 1]", Arrays.toString(Arrays.copyOf(unit.getPlayState(), 4)));
        tap(p, "Songs");
        tap(p, "Blue Room.mp3");
        assertState(p, unit, 1, 0, 2, 1);
        source(p, unit, "AUX", "Living Room", 3);
    }
}
