package com.zennolor.avc.diga.musicstreaming.airable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;
import standin.StandIns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A service's log-in form refuses a wrong password with the service's message and takes the
 * right one; a sign-in in the browser returns through the app's link and the browse screen reloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class AirableLoginTest {

    @Test
    public void formRefusesThenAcceptsAndBrowserSignInReturns() throws Exception {
        Phone p = AirableScreens.sources("Bedroom");
        p.tap("TIDAL");
        assertNotNull("no log-in form: " + p.texts(), p.find("Password *"));
        String user = StandIns.get("airable.login.user", "");
        AirableScreens.fill(p, user, "not-the-password");
        p.tap("Log in");
        assertNotNull("not refused: " + p.texts(), p.find("Wrong user name or password."));
        p.tap("Try again");
        AirableScreens.fill(p, user, StandIns.get("airable.login.password", ""));
        p.tap("Log in");
        assertNull(p.dialog());
        assertNotNull("not logged in: " + p.texts(), p.find("TIDAL Track 1"));
        assertNotNull(p.find("Log out"));

        p.tap("back_button").tap("Deezer");
        assertNotNull("no sign-in: " + p.texts(), p.find("Log in with Deezer"));
        AirableScreens.signInInBrowser(p);
        assertNotNull("not reloaded after the sign-in: " + p.texts(), p.find("Deezer Flow"));
    }
}
