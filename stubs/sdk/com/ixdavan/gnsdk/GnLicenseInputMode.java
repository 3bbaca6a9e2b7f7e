/*
 * Stand-in for the music-recognition SDK's GnLicenseInputMode (licence input modes; outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

public enum GnLicenseInputMode {
    kLicenseInputModeString
}
