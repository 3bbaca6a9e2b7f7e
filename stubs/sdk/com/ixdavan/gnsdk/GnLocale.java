/*
 * Stand-in for the music-recognition SDK's GnLocale (outside SDK, not available here): loading or
 * updating a locale needs a licensed manager and a user, so it refuses with GnException otherwise.
 */
package com.ixdavan.gnsdk;

public class GnLocale {
    public GnLocale(GnLocaleGroup group, GnLanguage language, GnRegion region, GnDescriptor descriptor, GnUser user) throws GnException {
        check(user);
    }

    public void setGroupDefault() {
    }

    public void update(GnUser user) throws GnException {
        check(user);
    }

    static void check(GnUser user) throws GnException {
        GnManager.checkLicensed("GnLocale");
        if (user == null) {
            throw new GnException(GnException.NOT_INITIALIZED, "No user", "GnLocale");
        }
    }
}
