package com.zennolor.avc.diga.musicstreaming.ui.settings;

import android.app.Application;

import com.zennolor.avc.diga.musicstreaming.R;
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
import static org.junit.Assert.assertTrue;

/** The licence agreement's rules: it cannot be left with Back; disagreeing asks, closes it and restarts its start counter. */
@RunWith(RobolectricTestRunner.class)
public class LicenceDisagreeTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void disagreeingAsksClosesTheLicenceAndItsCounterRunsToTwentyStarts() {
        Phone p = new Phone().launch();
        assertTrue(SettingsScreen.waitFor(p, "agreeCheckBox"));
        // the agreement cannot be left with Back
        p.top().onBackPressed();
        p.settle(1);
        assertTrue(p.top() instanceof SettingActivity);

        p.tap("disagreeTextView");
        assertNotNull(p.find(mApp.getString(R.string.confirm_disagree)));
        p.tap("OK");
        // the first start's speaker search (it closes by itself only after 15 s) is skipped
        assertTrue(SettingsScreen.waitFor(p, "skip_button"));
        p.tap("skip_button");
        assertTrue(SettingsScreen.waitFor(p, "speaker_button"));
        assertTrue(p.top() instanceof MainActivity);
        assertFalse(Preferences.getBooleanPreference(mApp, "LicenseAgreement", true));
        assertEquals(0, Preferences.getIntPreference(mApp, "LicenseAgreementCounter", -1));

        // each start of the app's process counts, up to the 20 at which the splash shows the agreement again
        for (int i = 1; i <= 21; i++) {
            mApp.onCreate();
            assertEquals(Math.min(i, 20), Preferences.getIntPreference(mApp, "LicenseAgreementCounter", -1));
        }
    }
}
