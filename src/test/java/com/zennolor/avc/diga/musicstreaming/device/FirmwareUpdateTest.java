package com.zennolor.avc.diga.musicstreaming.device;

import android.view.View;

import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The firmware check from speaker settings and from the drawer, the update list (only speakers with newer
 * firmware that are not updating), the question, updating and failure dialogs, and the update running to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Test
    public void updateFromSpeakerSettingsAndFromTheDrawer() {
        // the bedroom speaker is offered new firmware too, but its update breaks off half way
        System.setProperty("speaker.bedroom.newFirmware", "2.1.0");
        System.setProperty("speaker.bedroom.updateFails", "true");
        System.setProperty("allplay.updateSeconds", "20");
        System.setProperty("allplay.rebootSeconds", "2");
        Phone p = SpeakerDrawer.closeGuidance(SpeakerDrawer.open(new Phone().launchToMain()));

        // speaker settings: the check fetches the manifest, then lists the speakers with newer firmware
        p.tap("btnSetting");
        assertTrue(p.top() instanceof SpeakerSettingsActivity);
        assertEquals("Living Room,Bedroom,", listed(p.tap("Check for firmware updates")));
        update(p, "Bedroom").tap("update_button");
        Device bedroom = device("bedroom");
        assertEquals(UpdateStatus.UPDATING, bedroom.getUpdateStatus());
        // the user sees an error on the speaker's display
        assertNotNull(p.tap("check_button").find("exit_button"));
        p.tap("exit_button");
        // a speaker that is updating is not offered again
        assertEquals("Living Room,", listed(p.tap("Check for firmware updates")));
        p.tap("close_button").settle(10);
        // the update failed: the old firmware stays, and the speaker is offered again
        assertEquals(UpdateStatus.FAILED, bedroom.getUpdateStatus());
        assertEquals("2.0.0", bedroom.getFirmwareVersion());
        assertEquals("Living Room,Bedroom,", listed(p.tap("Check for firmware updates")));
        p.tap("close_button").tap("btnDone");

        // the drawer: tapping a speaker marked as having new firmware opens the list
        if (p.find("Living Room") == null) {
            SpeakerDrawer.closeGuidance(SpeakerDrawer.open(p));
        }
        assertTrue(listed(p.tap("Living Room")).contains("Living Room"));
        update(p, "Living Room").tap("update_button");
        Device living = device("living");
        assertEquals(UpdateStatus.UPDATING, living.getUpdateStatus());
        // the speaker being updated is no longer where music plays
        assertNotEquals(SpeakerDrawer.id("living"), PlaybackManager.getInstance().getSelectDevice().getId());
        // OK asks whether the display shows the end; No goes back to the updating dialog
        p.tap("ok_button").tap("no_button");
        assertNotNull(p.find("check_button"));
        p.settle(25);
        assertEquals(UpdateStatus.SUCCESSFUL, device("living").getUpdateStatus());
        assertEquals("1.1.0", device("living").getFirmwareVersion());
    }

    private static Device device(String key) {
        return AllPlayMcuDeviceManager.getInstance().getAllplayDevice(SpeakerDrawer.id(key));
    }

    /** The speaker names in the update list dialog. */
    private static String listed(Phone p) {
        android.widget.ListView list = (android.widget.ListView) p.find("firm_update_list");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            sb.append(name(list.getChildAt(i))).append(',');
        }
        return sb.toString();
    }

    private static String name(View row) {
        return ((android.widget.TextView) row.findViewById(row.getResources().getIdentifier("text_speaker_name", "id",
                row.getContext().getPackageName()))).getText().toString();
    }

    /** Taps the Update button in the list row of this speaker. */
    private static Phone update(Phone p, String name) {
        android.widget.ListView list = (android.widget.ListView) p.find("firm_update_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name(row).equals(name)) {
                row.findViewById(row.getResources().getIdentifier("button_update", "id",
                        row.getContext().getPackageName())).performClick();
            }
        }
        return p.settle(3);
    }
}
