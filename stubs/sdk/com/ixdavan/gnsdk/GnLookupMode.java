/*
 * Stand-in for the music-recognition SDK's GnLookupMode (lookup modes; outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

public enum GnLookupMode {
    kLookupModeOnline
}
