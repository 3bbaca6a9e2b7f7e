/*
 * Stand-in for the music-recognition SDK's GnDataLevel (mood data levels; outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

public enum GnDataLevel {
    kDataLevel_1
}
