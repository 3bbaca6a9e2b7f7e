/*
 * Runs under a Japanese phone configuration and checks the Living Room speaker's connection hint
 * screen and its web-page button. The hint fragment must show the speaker's name and a visible
 * model image, and it must be gone after its back button. The connection info button must then ask
 * the phone to view the speaker's address.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speaker's web page and the connection hints, which the code shows on Japanese phones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w411dp-h731dp-port-xxhdpi")
public class ConnectionHintTest {

    @Test
    public void hintsAndWebPageOfTheSpeaker() {
        Phone p = SpeakerSettingsTest.settingsOfLivingRoom();
        p.tap("Connection hints");
        android.app.Fragment hint = p.top().getFragmentManager().findFragmentByTag("ConnectionHintFragment");
        // The screen's texts are the failure message, showing what opened instead of the hint.
        assertNotNull(p.texts(), hint);
        assertEquals("Living Room", ((TextView) hint.getView().findViewById(R.id.speaker_name)).getText().toString());
        assertTrue(p.texts(), hint.getView().findViewById(R.id.model_image).getVisibility() == View.VISIBLE);
        hint.getView().findViewById(R.id.btn_back).performClick();
        p.settle(2);
        assertNull(p.top().getFragmentManager().findFragmentByTag("ConnectionHintFragment"));

        // the web page: the phone's browser opens the speaker's address
        p.find("connection_info").performClick();
        // Robolectric records started activities instead of launching them, and peek reads the
        // latest intent without removing it.
        Intent web = shadowOf(p.top()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1", web.getDataString());
    }
}
