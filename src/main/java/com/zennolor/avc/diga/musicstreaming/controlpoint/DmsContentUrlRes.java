/*
 * Pairs a content URL with its protocol-info string; unlike ContentsItemResData, setting the
 * protocol info here does no parsing.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

public class DmsContentUrlRes {
    private String mContentUrl;
    private String mProtocolInfo;

    public void setContentUrl(String contentUrl) {
        mContentUrl = contentUrl;
    }
    public String getContentUrl( ) {
        return mContentUrl;
    }
    public void setProtocolInfo(String protocolInfo) {
        mProtocolInfo = protocolInfo;
    }
    public String getProtocolInfo( ) {
        return mProtocolInfo;
    }
}
