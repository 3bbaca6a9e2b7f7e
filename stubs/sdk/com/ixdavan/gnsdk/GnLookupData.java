/*
 * Stand-in for the music-recognition SDK's GnLookupData (lookup data options; outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

public enum GnLookupData {
    kLookupDataContent, kLookupDataSonicData
}
