/*
 * Stand-in for the music-recognition SDK's GnLogMessageType (log message types; outside SDK, not available here).
 * Only the SWIG wrappers in this package name it; no value is ever passed on.
 */
package com.ixdavan.gnsdk;

public enum GnLogMessageType {
    ;

    public int swigValue() {
        return ordinal();
    }
}
