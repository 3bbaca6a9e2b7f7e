/*
 * Walks the setup to the password screen, which must show the phone's network name. It enters a
 * wrong key and dismisses the error, then enters the right one, and checks that the app is back on
 * the main screen with the new speaker listed.
 */
package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.widget.EditText;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

import org.junit.Test;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WiFiSettingPasswordTest extends WiFiSettingFlow {

    @Test
    public void wrongPasswordThenRightOneSetsUpTheSpeaker() {
        Phone p = toPasswordScreen(new Phone().launchToMain());
        assertTrue(p.texts(), p.texts().contains("HomeNetwork"));
        ((EditText) p.find("password")).setText("not-the-password");
        p.tap("button");
        // The error text is read from the app's resources, so a change of wording doesn't break
        // the check.
        assertTrue(shows(p, app().getString(R.string.wifi_setting_password_error)));
        p.tap("OK");
        ((EditText) p.find("password")).setText("home-secret");
        p.tap("button");
        assertTrue(p.texts(), shows(p, "The speaker has been added to the network."));
        p.tap("skip").settle(3);
        assertEquals(MainActivity.class, p.top().getClass());
        assertTrue("new speaker listed", listed("Study"));
    }
}
