/*
 * Stand-in for the music-recognition SDK's GnTrack (outside SDK, not available here): one track of a
 * looked-up album.
 */
package com.ixdavan.gnsdk;

public class GnTrack {
    private final GnTitle mTitle;
    private final GnArtist mArtist;
    private final String mMood;

    GnTrack(String title, String artist, String mood) {
        mTitle = new GnTitle(title);
        mArtist = new GnArtist(artist);
        mMood = mood == null ? "" : mood;
    }

    public GnTitle title() {
        return mTitle;
    }

    public GnArtist artist() {
        return mArtist;
    }

    public String mood(GnDataLevel level) {
        return mMood;
    }
}
