/*
 * Starts the app through its agreement to the main screen. It then checks that agreeing was
 * stored, that Settings shows the licence and the speaker privacy policy in the same text view,
 * and what the privacy link opens.
 */
package com.zennolor.avc.diga.musicstreaming.ui.settings;

import android.app.Application;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SettingActivity;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The licence agreement on first start, the licence and privacy policy from Settings, the privacy link. */
@RunWith(RobolectricTestRunner.class)
public class LicenceAgreementTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void agreeingIsRememberedAndTheLicenceAndPrivacyPolicyShowFromSettings() {
        Phone p = new Phone().launchToMain();
        // Passing false as the default means only a stored true passes.
        assertTrue(Preferences.getBooleanPreference(mApp, "LicenseAgreement", false));

        SettingsScreen.open(p).tap("licence_information");
        assertTrue(p.top() instanceof SettingActivity);
        String licence = ((TextView) p.find("textViewLicense")).getText().toString();
        assertTrue(licence.length() > 0);
        p.tap("btnDone");
        assertTrue(p.top() instanceof MainActivity);

        // The privacy policy reuses textViewLicense with other text and, being only shown, has no
        // agree check box.
        p.tap("speaker_privacy_policy");
        assertNotNull(p.find("titleTextSpeakerPrivacyPolicy"));
        assertNull(p.find("agreeCheckBox"));
        assertFalse(licence.equals(((TextView) p.find("textViewLicense")).getText().toString()));
        p.tap("btnDone");

        // browsed taps the row and gives back the address it opens.
        assertEquals("https://av.support.example/support/global/cs/audio/us_ca_privacy/index.html",
                SettingsScreen.browsed(p, "speaker_privacy_policy_ccpa"));
    }
}
