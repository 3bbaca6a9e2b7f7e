/*
 * Stand-in for the music-recognition SDK's GnLocaleGroup (locale groups; outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

public enum GnLocaleGroup {
    kLocaleGroupMusic
}
