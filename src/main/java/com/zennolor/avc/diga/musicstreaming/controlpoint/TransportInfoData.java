/*
 * Immutable pair of a transport state string and a transport status string, passed from the data
 * side to the UI; both are returned exactly as given.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

/**
 * Dataクラス -> Uiへの通知用 トランスポートのステータス
 * 
 */
public class TransportInfoData {

    private String transportState;

    private String transportStatus;

    public TransportInfoData(String transportState, String transportStatus) {
        this.transportState = transportState;
        this.transportStatus = transportStatus;
    }
    
    public String getState() {
        return this.transportState;
    }
    
    public String getStatus() {
        return this.transportStatus;
    }
}
