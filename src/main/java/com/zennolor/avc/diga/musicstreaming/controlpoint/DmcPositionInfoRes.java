package com.zennolor.avc.diga.musicstreaming.controlpoint;

/**
 * Output holder passed to actionGetPositionInfo. Times are "H:MM:SS" with an optional fraction.
 * The fields stay null until filled, so check the call result before reading them.
 */
public class DmcPositionInfoRes {

    private String mTrackURI;
    private String mTrackDuration;
    private String mRelTime;
    private String mAbsTime;

    public void setTrackURI(String mTrackURI) {
        this.mTrackURI = mTrackURI;
    }

    public void setTrackDuration(String mTrackDuration) {
        this.mTrackDuration = mTrackDuration;
    }

    public void setRelTime(String mRelTime) {
        this.mRelTime = mRelTime;
    }

    public void setAbsTime(String mAbsTime) {
        this.mAbsTime = mAbsTime;
    }

    public String getTrackURI() {
        return mTrackURI;
    }

    public String getTrackDuration() {
        return mTrackDuration;
    }

    public String getRelTime() {
        return mRelTime;
    }

    public String getAbsTime() {
        return mAbsTime;
    }
}
