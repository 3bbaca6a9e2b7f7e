/*
 * Plays a Radio station on this phone and a Deezer programme on the Living Room speaker. For each,
 * it checks the title shown and the audio path that AirableServer served. It then sets Deezer's
 * skip allowance to one, so a second fast-forward keeps the track and shows a toast.
 */
package com.zennolor.avc.diga.musicstreaming.airable;

import com.zennolor.avc.diga.musicstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Phone;
import standin.airable.AirableServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A station plays on this phone (its best MP3 stream), a service's programme on a speaker (its
 * best FLAC streams), and the programme's skips stop at the limit the service reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class AirablePlayTest {

    @Test
    public void stationOnPhoneProgrammeOnSpeakerWithSkipLimit() {
        Phone p = AirableScreens.sources(null);
        List<String> audio = AirableServer.audioServed();
        p.tap("Radio").tap("Jazz").tap("Jazz Radio 3").settle(2);
        assertEquals("Jazz Radio 3", text(p, "title_text"));
        assertTrue(audio.toString(), audio.contains("/audio/radio-3-mp3320.wav"));

        AirableScreens.pick(p, "Living Room");
        AirableScreens.open(p);
        // Logging in on the server side first lets Deezer open without a log-in form. The close
        // tap dismisses the note shown before a service opens.
        AirableServer.logIn("deezer");
        p.tap("Deezer").tap("close").tap("Deezer Flow");
        // A dialog appears only when the programme would replace the queue the station left.
        // Accepting it with ok brings both cases to the same state.
        if (p.dialog() != null) {
            // the queue the station changed is replaced
            p.tap(p.top().getString(R.string.ok));
        }
        p.settle(2);
        assertEquals("Deezer Track 1", text(p, "title_text"));
        assertTrue(audio.toString(), audio.contains("/audio/deezer-track-1-flac2304.wav"));

        // With one skip allowed, the first ff_button moves to Track 2. The second is refused: the
        // title stays the same and the latest toast is airable_skip_not_available.
        AirableServer.setSkips("deezer", 1);
        p.tap("ff_button").settle(2);
        assertEquals("Deezer Track 2", text(p, "title_text"));
        p.tap("ff_button").settle(2);
        assertEquals("Deezer Track 2", text(p, "title_text"));
        assertEquals(p.top().getString(R.string.airable_skip_not_available), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Resolves the view id from its resource name on the top activity and returns the TextView's
     * text. It throws if no view with that id is shown.
     */
    private static String text(Phone p, String id) {
        return ((android.widget.TextView) p.top().findViewById(p.top().getResources().getIdentifier(id, "id", p.top().getPackageName()))).getText().toString();
    }
}
