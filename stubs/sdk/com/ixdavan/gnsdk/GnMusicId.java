/*
 * Stand-in for the music-recognition SDK's GnMusicId (outside SDK, not available here): CD lookups by
 * table of contents. It needs a licensed manager and a registered user and refuses with GnException
 * without them; the online lookup service cannot be reached from here, so a lookup refuses too.
 */
package com.ixdavan.gnsdk;

public class GnMusicId {
    private final GnMusicIdOptions mOptions = new GnMusicIdOptions();

    public GnMusicId(GnUser user) throws GnException {
        GnManager.checkLicensed("GnMusicId");
        if (user == null) {
            throw new GnException(GnException.NOT_INITIALIZED, "No registered user", "GnMusicId");
        }
    }

    public GnMusicIdOptions options() {
        return mOptions;
    }

    public GnResponseAlbums findAlbums(String cdToc) throws GnException {
        throw new GnException(GnException.NOT_INITIALIZED, "Lookup service unreachable", "GnMusicId");
    }

    public GnResponseAlbums findAlbums(GnAlbum album) throws GnException {
        throw new GnException(GnException.NOT_INITIALIZED, "Lookup service unreachable", "GnMusicId");
    }

    public void delete() {
    }

    public static class GnMusicIdOptions {
        public void lookupData(GnLookupData data, boolean enable) {
        }
    }
}
