/*
 * Stand-in for the music-recognition SDK's GnTrackIterator (outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

import java.util.Iterator;
import java.util.List;

public class GnTrackIterator {
    private final Iterator<GnTrack> mTracks;

    GnTrackIterator(List<GnTrack> tracks) {
        mTracks = tracks.iterator();
    }

    public boolean hasNext() {
        return mTracks.hasNext();
    }

    public GnTrack next() {
        return mTracks.next();
    }
}
