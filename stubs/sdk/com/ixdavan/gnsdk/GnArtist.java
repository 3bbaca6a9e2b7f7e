/*
 * Stand-in for the music-recognition SDK's GnArtist (outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

public class GnArtist {
    private final GnTitle mName;

    GnArtist(String name) {
        mName = new GnTitle(name);
    }

    public GnTitle name() {
        return mName;
    }
}
