/*
 * Stand-in for the music-recognition SDK's GnManager (outside SDK, not available here). The licence text
 * given to it goes to a licence server; this stand-in's licence server refuses every licence, so
 * constructing a manager always throws a checked GnException and the SDK stays unlicensed for the
 * whole process (every user, locale, list and lookup call then refuses too).
 */
package com.ixdavan.gnsdk;

import android.content.Context;

public class GnManager {
    private static volatile boolean sLicensed;

    private IGnSystemEvents mSystemEvents;

    public GnManager(Context context, String license, GnLicenseInputMode mode) throws GnException {
        LicenseServer.check(license);
        sLicensed = true;
    }

    /** The stand-in has no native libraries, so no library version: callers then load unversioned names. */
    public static String productVersion() {
        return "";
    }

    public void systemEventHandler(IGnSystemEvents events) {
        mSystemEvents = events;
    }

    /** Throws unless a manager was constructed, i.e. its licence was accepted. */
    static void checkLicensed(String module) throws GnException {
        if (!sLicensed) {
            throw new GnException(GnException.NOT_INITIALIZED, "SDK not initialised: no accepted licence", module);
        }
    }

    /** The licence server: it accepts no licence. */
    private static final class LicenseServer {
        static void check(String license) throws GnException {
            if (license == null || license.trim().isEmpty()) {
                throw new GnException(GnException.LICENSE_REFUSED, "Licence refused: empty licence", "GnManager");
            }
            throw new GnException(GnException.LICENSE_REFUSED, "Licence refused by the licence server", "GnManager");
        }
    }
}
