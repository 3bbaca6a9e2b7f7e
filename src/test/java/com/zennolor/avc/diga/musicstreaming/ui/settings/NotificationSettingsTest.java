/*
 * Turns off every guidance row in the notification settings, then checks the stored flags that
 * MainActivity reads and that opening the speaker drawer shows no dialog.
 */
package com.zennolor.avc.diga.musicstreaming.ui.settings;

import android.widget.CheckBox;

import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The notification settings choose which guidance pop-ups show. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    /**
     * Each name is the prefix of both its check box id and the layout that toggles it.
     */
    private static final String[] ROWS = {"stereo_pairing_notification", "stereo_pairing_grouped_notification",
            "grouping_guidance_notification", "surround_notification", "all05_tips"};

    @Test
    public void guidancePopUpsTurnedOffNoLongerShow() {
        Phone p = new Phone().launchToMain();
        SettingsScreen.open(p).tap("notification_setting");
        // Every box must start checked, and a tap on its row must clear it.
        for (String row : ROWS) {
            CheckBox box = (CheckBox) p.find(row + "_checkbox");
            assertTrue(row, box.isChecked());
            p.tap(row + "_linear_layout");
            assertFalse(row, box.isChecked());
        }
        p.tap("btnDone");
        MainActivity main = (MainActivity) p.top();
        // Three of the five switches are read back through MainActivity's loaders.
        assertFalse(main.loadGroupingGuidanceNotification(main));
        assertFalse(main.loadStereoPairingNotification(main));
        assertFalse(main.loadShowHint(main));

        // the speaker drawer opens without any guidance
        p.tap("btnDone");
        SettingsScreen.frames(p, 8);
        p.tap("speaker_button");
        SettingsScreen.frames(p, 8);
        assertNull(p.dialog());
    }
}
