/*
 * Stand-in for the music-recognition SDK's GnUser (outside SDK, not available here): registering a user
 * needs a licensed manager, so it refuses with GnException while the licence is refused.
 */
package com.ixdavan.gnsdk;

public class GnUser {
    private final GnUserOptions mOptions = new GnUserOptions();

    public GnUser(GnUserStore store, String clientId, String clientTag, String applicationVersion) throws GnException {
        GnManager.checkLicensed("GnUser");
        if (clientId == null || clientId.isEmpty() || clientTag == null || clientTag.isEmpty()) {
            throw new GnException(GnException.NOT_INITIALIZED, "Empty client id or tag", "GnUser");
        }
    }

    public GnUserOptions options() {
        return mOptions;
    }

    public static class GnUserOptions {
        private GnLookupMode mLookupMode = GnLookupMode.kLookupModeOnline;

        public void lookupMode(GnLookupMode mode) {
            mLookupMode = mode;
        }
    }
}
