/*
 * Stand-in for the music-recognition SDK's GnList (outside SDK, not available here): updating a list
 * needs a licensed manager and a user, so it refuses with GnException otherwise.
 */
package com.ixdavan.gnsdk;

public class GnList {
    public void update(GnUser user) throws GnException {
        GnLocale.check(user);
    }
}
