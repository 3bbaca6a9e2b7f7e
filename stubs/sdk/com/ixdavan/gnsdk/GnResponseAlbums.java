/*
 * Stand-in for the music-recognition SDK's GnResponseAlbums (outside SDK, not available here): the
 * albums a lookup found. Lookups always refuse in the stand-in, so none is ever made.
 */
package com.ixdavan.gnsdk;

import java.util.List;

public class GnResponseAlbums {
    private final List<GnAlbum> mAlbums;

    GnResponseAlbums(List<GnAlbum> albums) {
        mAlbums = albums;
    }

    public long resultCount() {
        return mAlbums.size();
    }

    public boolean needsDecision() {
        return mAlbums.size() > 1;
    }

    public GnAlbumIterable albums() {
        return new GnAlbumIterable(mAlbums);
    }

    public void delete() {
    }

    public static class GnAlbumIterable {
        private final List<GnAlbum> mAlbums;

        GnAlbumIterable(List<GnAlbum> albums) {
            mAlbums = albums;
        }

        public GnAlbumIterator getIterator() {
            return new GnAlbumIterator(mAlbums, 0);
        }

        public GnAlbumIterator at(long position) {
            return new GnAlbumIterator(mAlbums, (int) position);
        }
    }
}
