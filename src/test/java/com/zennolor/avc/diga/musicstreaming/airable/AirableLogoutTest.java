/*
 * Logs into TIDAL on the Bedroom speaker and plays a track, so four items enter the queue. It then
 * logs out through the confirmation dialog and checks that the queue is empty, that the Log out
 * entry is gone and that TIDAL asks for the password again.
 */
package com.zennolor.avc.diga.musicstreaming.airable;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Logging out of a service after the confirmation; its tracks leave the queue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class AirableLogoutTest {

    @Test
    public void logOutAfterConfirmation() {
        Phone p = AirableScreens.sources("Bedroom");
        p.tap("TIDAL");
        AirableScreens.fill(p, StandIns.get("airable.login.user", ""), StandIns.get("airable.login.password", ""));
        // Tapping TIDAL Track 1 and settling leaves four items in QueueManager's content list,
        // which is the count checked next.
        p.tap("Log in").tap("TIDAL Track 1").settle(2);
        assertEquals(4, QueueManager.getInstance().getContentList().size());

        // playing closed the Browse panel; back to the service, its logout entry
        AirableScreens.open(p);
        p.tap("TIDAL").tap("Log out");
        assertNotNull("no confirmation: " + p.texts(), p.find(p.top().getString(R.string.airable_logout_confirmation)));
        // The button is found by the app's own ok string. The settle that follows lets the logout
        // clear the queue before its size is read.
        p.tap(p.top().getString(R.string.ok)).settle(3);
        assertEquals("the service's tracks left the queue", 0, QueueManager.getInstance().getContentList().size());
        assertNull(p.find("Log out"));
        p.tap("TIDAL");
        assertNotNull("still logged in: " + p.texts(), p.find("Password *"));
    }
}
