/*
 * Stand-in for the music-recognition SDK's GnAlbum (outside SDK, not available here): a looked-up
 * album with its title, artist, cover art URLs (scheme-less, as the SDK gives them) and tracks.
 */
package com.ixdavan.gnsdk;

import java.util.List;
import java.util.Map;

public class GnAlbum {
    private final boolean mFullResult;
    private final GnTitle mTitle;
    private final GnArtist mArtist;
    private final Map<GnImageSize, String> mCoverArt;
    private final List<GnTrack> mTracks;

    GnAlbum(boolean fullResult, String title, String artist, Map<GnImageSize, String> coverArt, List<GnTrack> tracks) {
        mFullResult = fullResult;
        mTitle = new GnTitle(title);
        mArtist = new GnArtist(artist);
        mCoverArt = coverArt;
        mTracks = tracks;
    }

    public boolean isFullResult() {
        return mFullResult;
    }

    public GnTitle title() {
        return mTitle;
    }

    public GnArtist artist() {
        return mArtist;
    }

    public GnContent coverArt() {
        return new GnContent();
    }

    public GnTrackIterable tracks() {
        return new GnTrackIterable();
    }

    /** Cover art of the album. */
    public class GnContent {
        public GnAsset asset(GnImageSize size) {
            return new GnAsset(mCoverArt.get(size));
        }
    }

    public static class GnAsset {
        private final String mUrl;

        GnAsset(String url) {
            mUrl = url == null ? "" : url;
        }

        public String url() {
            return mUrl;
        }
    }

    public class GnTrackIterable {
        public GnTrackIterator getIterator() {
            return new GnTrackIterator(mTracks);
        }
    }
}
