/*
 * Holds the three transport-info strings: state, status and speed. Each setter stores its value as
 * given and each getter returns it, null until set. ControlPoint_Wrapper.actionGetTransportInfo
 * takes an instance alongside the handle and instance ID.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

public class DmcTransportInfoRes {

    private String mCurrentTransportState;
    private String mCurrentTransportStatus;
    private String mCurrentSpeed;

    public void setCurrentTransportState(String mCurrentTransportState) {
        this.mCurrentTransportState = mCurrentTransportState;
    }

    public void setCurrentTransportStatus(String mCurrentTransportStatus) {
        this.mCurrentTransportStatus = mCurrentTransportStatus;
    }

    public void setCurrentSpeed(String mCurrentSpeed) {
        this.mCurrentSpeed = mCurrentSpeed;
    }

    public String getCurrentTransportState() {
        return mCurrentTransportState;
    }

    public String getCurrentTransportStatus() {
        return mCurrentTransportStatus;
    }

    public String getCurrentSpeed() {
        return mCurrentSpeed;
    }
}
