/*
 * Stand-in for the AllPlay controller SDK's IOnboardee (outside SDK, not available here): a device that can be
 * onboarded onto Wi-Fi, as OnboardingManager and PlayerManager use it.
 */
package com.qualcomm.qce.allplay.controllersdk;

public interface IOnboardee {
    ScanInfo getScanInfo();

    OnboardingManager.ConnectMode getConnectMode();

    ConnectionState getConnectionState();

    void setConnectionState(ConnectionState connectionState);

    boolean isConnected();
}
