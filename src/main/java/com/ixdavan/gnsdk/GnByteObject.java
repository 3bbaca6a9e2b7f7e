/*
 * A package-private wrapper whose only query, isNull, asks the native side whether its handle is
 * null.
 */
package com.ixdavan.gnsdk;

class GnByteObject {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnByteObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnByteObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * For an owning instance this clears the flag and then throws UnsupportedOperationException,
   * leaving the handle set. A second call then simply zeroes the handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public boolean isNull() {
    return gnsdk_javaJNI.GnByteObject_isNull(swigCPtr, this);
  }

}
