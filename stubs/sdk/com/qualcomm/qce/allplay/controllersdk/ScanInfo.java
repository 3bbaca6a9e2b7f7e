/*
 * Stand-in for the AllPlay controller SDK's ScanInfo (outside SDK, not available here): one Wi-Fi network seen in a
 * scan, as OnboardingManager uses it.
 */
package com.qualcomm.qce.allplay.controllersdk;

public class ScanInfo {
    /** How a network authenticates. */
    public enum AuthType {
        OPEN, WEP, WPA, WPA2
    }

    public String SSID;
    public AuthType authType;
    public boolean isHiddenNetwork;

    ScanInfo(String ssid, AuthType authType, boolean isHiddenNetwork) {
        this.SSID = ssid;
        this.authType = authType;
        this.isHiddenNetwork = isHiddenNetwork;
    }

    /**
     * The authentication of an Android ScanResult capabilities string such as "[WPA2-PSK-CCMP][ESS]".
     */
    public static AuthType capabilitiesToAuthType(String capabilities) {
        String c = (capabilities == null) ? "" : capabilities;
        if (c.contains("WPA2") || c.contains("RSN")) {
            return AuthType.WPA2;
        }
        if (c.contains("WPA")) {
            return AuthType.WPA;
        }
        return c.contains("WEP") ? AuthType.WEP : AuthType.OPEN;
    }
}
