/*
 * Changes some settings, checks that Cancel on the reset keeps them and that OK wipes them, then
 * starts the app again to see the licence agreement as on a first start.
 */
package com.zennolor.avc.diga.musicstreaming.ui.settings;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Resetting the app data from Settings wipes preferences, saved files and caches; the app starts as new. */
@RunWith(RobolectricTestRunner.class)
public class ResetAppDataTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void afterConfirmingTheAppStartsAsNew() {
        Phone p = new Phone().launchToMain();
        // Choosing a service writes the CheckedServiceApp file, checked below, so the reset has a
        // file to remove.
        SettingsScreen.open(p).tap("musicService").tap("AllPlay Radio").tap("btnDone");
        CheckBox tutorial = (CheckBox) p.find("tutorial_check_box");
        p.tap("tutorial_linear_layout");
        assertFalse(tutorial.isChecked());
        assertTrue(Arrays.asList(mApp.fileList()).contains("CheckedServiceApp"));

        // Cancel keeps everything
        p.tap("resetAppData").tap("Cancel");
        assertTrue(Preferences.getBooleanPreference(mApp, "LicenseAgreement", false));

        p.tap("resetAppData").tap("OK");
        assertFalse(Preferences.getBooleanPreference(mApp, "LicenseAgreement", false));
        // The same CheckBox reads checked again, so the reset restores the tutorial row on the
        // shown screen.
        assertTrue(tutorial.isChecked());
        assertFalse(Arrays.asList(mApp.fileList()).contains("CheckedServiceApp"));
        assertTrue(QueueManager.getInstance().isEmpty());
        // After the reset the queue is empty and this phone, of type SELF, is the selected device.
        assertEquals(Device.DeviceType.SELF, PlaybackManager.getInstance().getSelectDevice().getDeviceType());

        // started again, the app greets a new user: the licence agreement first
        p.start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        assertTrue(SettingsScreen.waitFor(p, "agreeCheckBox"));
        assertNotNull(p.find("agreeTextView"));
    }
}
