package com.zennolor.avc.diga.musicstreaming.controlpoint;

/**
 * Output holder passed to actionGetMediaInfo. The fields stay null until filled, so check the
 * call result before reading them.
 */
public class DmcMediaInfoRes {

    private String mCurrentUri;
    private String mCurrentUriMetaData;
    private String mDuration;

    public void setCurrentUri(String mCurrentUri) {
        this.mCurrentUri = mCurrentUri;
    }

    public void setCurrentUriMetaData(String mCurrentUriMetaData) {
        this.mCurrentUriMetaData = mCurrentUriMetaData;
    }

    public void setDuration(String mDuration) {
        this.mDuration = mDuration;
    }

    public String getCurrentUri() {
        return mCurrentUri;
    }

    public String getCurrentUriMetaData() {
        return mCurrentUriMetaData;
    }

    public String getDuration() {
        return mDuration;
    }
}
