/*
 * Carries the playback details of one resource, namely duration, protocol info, bitrate, sample
 * frequency, bit depth and URL, all as unparsed strings, and is serialized together with
 * BrowseData.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

import java.io.Serializable;

public class BrowseResData implements Serializable {

    private static final long serialVersionUID = 7749464065297064449L;

    private String duration;               // コンテンツの再生時間
    private String protocolInfo;           // コンテンツのProtocolInfo情報
    private String mBitrate;
    private String mSampleFrequency;
    private String mBitsPerSample;
    private String url;                    // コンテンツのURL情報

    /**
     * Copies through the getters; every field is a String, so the copy shares no mutable state
     * with src.
     */
    public BrowseResData(BrowseResData src) {
        this.duration = src.getDuration();
        this.protocolInfo = src.getProtocolInfo();
        this.mBitrate = src.getBitrate();
        this.mSampleFrequency = src.getSampleFrequency();
        this.mBitsPerSample = src.getBitsPerSample();
        this.url = src.getUrl();
    }

    public BrowseResData(String duration,
                         String protocolInfo,
                         String bitrate,
                         String sampleFrequency,
                         String bitsPerSample,
                         String url) {
        this.duration = duration;
        this.protocolInfo = protocolInfo;
        this.mBitrate = bitrate;
        this.mSampleFrequency = sampleFrequency;
        this.mBitsPerSample = bitsPerSample;
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * The only mutator, so duration is the one value that can change after construction.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getProtocolInfo() {
        return protocolInfo;
    }

    public String getUrl() {
        return url;
    }

    public String getBitrate() {
        return mBitrate;
    }

    public String getSampleFrequency() {
        return mSampleFrequency;
    }

    public String getBitsPerSample() {
        return mBitsPerSample;
    }
}
