/*
 * A package-private wrapper around a native handle, with isNull as its only query to the native
 * side.
 */
package com.ixdavan.gnsdk;

class GnConfigObject {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnConfigObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnConfigObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * A non-owning instance just zeroes its handle. An owning one has its flag cleared and then
   * throws, so the handle stays set until a second call zeroes it.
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
    return gnsdk_javaJNI.GnConfigObject_isNull(swigCPtr, this);
  }

}
