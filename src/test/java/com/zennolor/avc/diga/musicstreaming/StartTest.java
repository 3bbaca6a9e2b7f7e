/*
 * Launches the app through its first start to MainActivity with Robolectric, opens the left drawer
 * if it is still closed, and checks that the drawer's text holds the name of each speaker listed
 * under the key speakers in StandIns.
 */
package com.zennolor.avc.diga.musicstreaming;

import static org.junit.Assert.assertTrue;

import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Gravity;

import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.StandIns;

/** The start: from the launcher through the first start to MainActivity, with the configured speakers in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherReachesMainWithTheSpeakersInTheDrawer() {
        Phone p = new Phone().launchToMain();
        assertTrue(p.top() instanceof MainActivity);
        DrawerLayout drawer = p.top().findViewById(R.id.drawer_layout);
        // The launch may leave the drawer open or closed, so speaker_button is tapped only when it
        // is closed, and the check below holds either way.
        if (!drawer.isDrawerOpen(Gravity.LEFT)) {
            p.tap("speaker_button");
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        String shown = p.texts();
        for (String key : StandIns.getList("speakers")) {
            // A key without a speaker.<key>.name entry is looked for under the key itself, passed
            // as the fallback argument.
            String name = StandIns.get("speaker." + key + ".name", key);
            assertTrue(name + " not in the speaker drawer:\n" + shown, shown.contains(name));
        }
    }
}
