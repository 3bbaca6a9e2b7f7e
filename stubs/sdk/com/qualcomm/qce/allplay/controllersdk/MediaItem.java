/*
 * Stand-in for the AllPlay controller SDK's MediaItem (outside SDK, not available here): one entry of a zone's
 * playlist. The speaker opens getStreamUrl() to play it; duration is in milliseconds.
 */
package com.qualcomm.qce.allplay.controllersdk;

public class MediaItem {
    private String mTitle;
    private String mAlbum;
    private String mArtist;
    private String mChannel;
    private String mContentSource;
    private String mStreamUrl;
    private String mThumbnailUrl;
    private int mDuration;

    public MediaItem() {
    }

    /** The app passes "" as the title and the stream URL. */
    public MediaItem(String title, String streamUrl) {
        mTitle = title;
        mStreamUrl = streamUrl;
    }

    public String getTitle() { return mTitle; }
    public String getAlbum() { return mAlbum; }
    public String getArtist() { return mArtist; }
    /** The radio channel of an item another source put on the speaker; null for items of this controller. */
    public String getChannel() { return mChannel; }
    /**
     * The source ("spotify", "linein", "airplay") of an item another source put on the speaker; null for items of
     * this controller.
     */
    public String getContentSource() { return mContentSource; }
    public String getStreamUrl() { return mStreamUrl; }
    public String getThumbnailUrl() { return mThumbnailUrl; }
    public int getDuration() { return mDuration; }

    public void setTitle(String title) { mTitle = title; }
    public void setAlbum(String album) { mAlbum = album; }
    public void setArtist(String artist) { mArtist = artist; }
    public void setStreamUrl(String streamUrl) { mStreamUrl = streamUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { mThumbnailUrl = thumbnailUrl; }
    public void setDuration(int duration) { mDuration = duration; }
}
