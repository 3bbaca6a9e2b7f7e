/*
 * Stand-in for the music-recognition SDK's GnStatus (status codes of status events; outside SDK, not available here).
 * Only the SWIG wrappers in this package name it; no value is ever passed on.
 */
package com.ixdavan.gnsdk;

public enum GnStatus {
    ;

    public int swigValue() {
        return ordinal();
    }
}
