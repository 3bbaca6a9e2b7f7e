package com.zennolor.avc.diga.musicstreaming.controlpoint;

/**
 * Output holder passed to getMediaRendererProtocolInfo and actionGetProtocolInfo: the comma
 * separated Sink and Source lists of the ConnectionManager. The fields stay null until filled.
 */
public class DmcProtocolInfoRes {

    private String mSink;
    private String mSource;

    public void setSink(String mSink) {
        this.mSink = mSink;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public String getSink() {
        return mSink;
    }

    public String getSource() {
        return mSource;
    }
}
