/*
 * Wraps a native byte buffer, created either empty or from a byte array and a length. It reports
 * its size through a native call.
 */
package com.ixdavan.gnsdk;

public class GnBuffer {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnBuffer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnBuffer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnBuffer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GnBuffer() {
    this(gnsdk_javaJNI.new_GnBuffer__SWIG_0(), true);
  }

  /**
   * The size travels to the native constructor as its own argument, apart from the array itself.
   */
  public GnBuffer(byte[] _data, long size) {
    this(gnsdk_javaJNI.new_GnBuffer__SWIG_1(_data, size), true);
  }

  public long size() {
    return gnsdk_javaJNI.GnBuffer_size(swigCPtr, this);
  }

}
