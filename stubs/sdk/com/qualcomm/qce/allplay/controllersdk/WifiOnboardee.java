/*
 * Stand-in for the AllPlay controller SDK's WifiOnboardee (outside SDK, not available here): a speaker found by its
 * setup access point ("..._AJ") in a Wi-Fi scan.
 */
package com.qualcomm.qce.allplay.controllersdk;

public class WifiOnboardee implements IOnboardee {
    private final ScanInfo mScanInfo;
    private ConnectionState mConnectionState = ConnectionState.DISCONNECTED;

    WifiOnboardee(String ssid, ScanInfo.AuthType authType, boolean isHiddenNetwork) {
        mScanInfo = new ScanInfo(ssid, authType, isHiddenNetwork);
    }

    @Override
    public ScanInfo getScanInfo() {
        return mScanInfo;
    }

    /** The phone joins the speaker's own access point to onboard it. */
    @Override
    public OnboardingManager.ConnectMode getConnectMode() {
        return OnboardingManager.ConnectMode.CONNECT_ONBOARD_AP;
    }

    @Override
    public synchronized ConnectionState getConnectionState() {
        return mConnectionState;
    }

    @Override
    public synchronized void setConnectionState(ConnectionState connectionState) {
        mConnectionState = connectionState;
    }

    @Override
    public boolean isConnected() {
        OnboardingManager manager = OnboardingManager.getInstance();
        return manager != null && manager.isConnected(this);
    }
}
