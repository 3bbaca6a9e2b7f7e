/*
 * Stand-in for the music-recognition SDK's GnDataObject (outside SDK, not available here): a handle
 * of the native library, which the stand-in does not have. Only the SWIG wrappers in this package name it.
 */
package com.ixdavan.gnsdk;

public class GnDataObject {
    private final long swigCPtr;

    GnDataObject(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
    }

    static long getCPtr(GnDataObject obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
