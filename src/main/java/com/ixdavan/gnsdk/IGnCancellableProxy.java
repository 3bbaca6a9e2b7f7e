/*
 * Wraps a native cancellation flag behind the IGnCancellable interface; setCancel and isCancelled
 * forward to it through JNI. The event wrappers in this package read its address when they pass a
 * canceller to native calls.
 */
package com.ixdavan.gnsdk;

class IGnCancellableProxy implements IGnCancellable {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected IGnCancellableProxy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnCancellableProxy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Zeroing the address after the first call makes later calls, including the one from finalize,
   * no-ops.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnCancellableProxy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCancel(boolean cancel) {
    gnsdk_javaJNI.IGnCancellableProxy_setCancel(swigCPtr, this, cancel);
  }

  public boolean isCancelled() {
    return gnsdk_javaJNI.IGnCancellableProxy_isCancelled(swigCPtr, this);
  }

}
