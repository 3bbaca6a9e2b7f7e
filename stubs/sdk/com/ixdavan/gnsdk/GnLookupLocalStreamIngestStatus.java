/*
 * Stand-in for the music-recognition SDK's GnLookupLocalStreamIngestStatus (local stream ingest statuses; outside SDK, not available here).
 * Only the SWIG wrappers in this package name it; no value is ever passed on.
 */
package com.ixdavan.gnsdk;

public enum GnLookupLocalStreamIngestStatus {
    ;

    public int swigValue() {
        return ordinal();
    }
}
