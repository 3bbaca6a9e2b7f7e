package com.zennolor.avc.diga.musicstreaming.ui.settings;

import android.widget.CheckBox;

import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The first-start tutorial, then the speaker tutorial with its dummy speakers; turned back on in Settings. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Test
    public void theTutorialRunsOnFirstStartAndCanBeTurnedBackOn() {
        Phone p = new Phone().launch();
        assertTrue(SettingsScreen.waitFor(p, "agreeCheckBox"));
        p.tap("agreeCheckBox").tap("agreeTextView");
        for (String step : new String[]{"firstNext", "secondNext", "Done"}) {
            if (p.find("skip_button") != null) {
                p.tap("skip_button");
            }
            // Done by its text: Browse has a hidden button with the same id
            assertTrue(step, SettingsScreen.waitFor(p, step));
            assertTrue(((MainActivity) p.top()).isDisplayTutorial());
            if (step.equals("Done")) {
                // not shown again next time
                p.tap("tutorialCheckBox");
            }
            p.tap(step);
        }

        // the speaker tutorial in the drawer, with its dummy speakers
        assertTrue(SettingsScreen.waitFor(p, "exit_tutorial"));
        assertFalse(((MainActivity) p.top()).isDisplayTutorial());
        assertNotNull(p.find("Living Room"));
        assertNotNull(p.find("Kitchen"));
        p.tap("again_tutorial");
        assertNotNull(p.find("exit_tutorial"));
        p.tap("exit_tutorial");
        MainActivity main = (MainActivity) p.top();
        assertFalse(main.loadShowTutorial(main));

        SettingsScreen.open(p);
        CheckBox box = (CheckBox) p.find("tutorial_check_box");
        assertFalse(box.isChecked());
        p.tap("tutorial_linear_layout");
        assertTrue(box.isChecked());
        assertTrue(main.loadShowTutorial(main));
    }
}
