/*
 * Single metadata string; addContentDMS and getContentMetaDataDMS in ControlPoint_Wrapper take an
 * instance as their last argument.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

public class DmsContentMetaDataRes {

    private String contentMetaData;

    public void setContentMetaData(String contentMetaData) {
        this.contentMetaData = contentMetaData;
    }

    public String getContentMetaData() {
        return contentMetaData;
    }
}
