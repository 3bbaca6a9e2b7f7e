/*
 * Stand-in for the music-recognition SDK's GnAlbumIterator (outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

import java.util.List;

public class GnAlbumIterator {
    private final List<GnAlbum> mAlbums;
    private int mPosition;

    GnAlbumIterator(List<GnAlbum> albums, int position) {
        mAlbums = albums;
        mPosition = position;
    }

    public boolean hasNext() {
        return mPosition < mAlbums.size();
    }

    public GnAlbum next() throws GnException {
        if (!hasNext()) {
            throw new GnException(GnException.NOT_INITIALIZED, "No more albums", "GnAlbumIterator");
        }
        return mAlbums.get(mPosition++);
    }
}
