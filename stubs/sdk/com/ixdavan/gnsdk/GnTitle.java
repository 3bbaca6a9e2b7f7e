/*
 * Stand-in for the music-recognition SDK's title and name objects (outside SDK, not available here):
 * a display string, "" when absent.
 */
package com.ixdavan.gnsdk;

public class GnTitle {
    private final String mDisplay;

    GnTitle(String display) {
        mDisplay = display == null ? "" : display;
    }

    public String display() {
        return mDisplay;
    }
}
