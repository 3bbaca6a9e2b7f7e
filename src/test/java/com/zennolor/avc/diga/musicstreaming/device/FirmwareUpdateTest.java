package com.zennolor.avc.diga.musicstreaming.device;

import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: a speaker with newer firmware offers the update, which runs through its dialogs to the new version. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Test
    public void updateFromTheDrawer() {
        System.setProperty("allplay.updateSeconds", "3");
        System.setProperty("allplay.rebootSeconds", "2");
        try {
            Phone p = SpeakerDrawer.closeGuidance(SpeakerDrawer.open(new Phone().launchToMain()));
            Device living = AllPlayMcuDeviceManager.getInstance().getAllplayDevice(SpeakerDrawer.id("living"));
            if (!living.haveNewFirmware()) {
                return; // updated by an earlier run in this JVM
            }
            p.tap("Living Room");
            // the list holds only the speakers with newer firmware
            String list = p.texts().substring(p.texts().indexOf("[dialog]"));
            assertTrue(list, list.contains("Living Room"));
            assertFalse(list, list.contains("Kitchen") || list.contains("Bedroom"));
            p.tap("Update");
            p.tap("Update");
            assertEquals(UpdateStatus.UPDATING, living.getUpdateStatus());
            // the speaker being updated is no longer where music plays
            assertNotEquals(SpeakerDrawer.id("living"), PlaybackManager.getInstance().getSelectDevice().getId());
            // the user reports that the speaker's display shows a failure
            p.tap("check_button");
            assertTrue(p.texts(), p.dialog() != null);
            p.settle(8);
            assertEquals("1.1.0", AllPlayMcuDeviceManager.getInstance().getAllplayDevice(SpeakerDrawer.id("living"))
                    .getFirmwareVersion());
        } finally {
            System.clearProperty("allplay.updateSeconds");
            System.clearProperty("allplay.rebootSeconds");
        }
    }
}
