/*
 * Stand-in for the music-recognition SDK's GnRegion (regions; outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

public enum GnRegion {
    kRegionGlobal
}
