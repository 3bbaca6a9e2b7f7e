/*
 * Wraps a native status-event handler. statusEvent forwards a status, percent complete, total
 * bytes sent and received, and an optional canceller to the native object through JNI. A canceller
 * reaches native code only if it is an IGnCancellableProxy. The no-argument constructor creates an
 * owned native object tied to this instance, and delete releases it once.
 */
package com.ixdavan.gnsdk;

class IGnStatusEventsProxyL {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected IGnStatusEventsProxyL(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnStatusEventsProxyL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnStatusEventsProxyL(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared before delete, so here the native object is not freed and only the
   * address is dropped.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  protected void swigReleaseOwnership() {
    swigCMemOwn = false;
    gnsdk_javaJNI.IGnStatusEventsProxyL_change_ownership(this, swigCPtr, false);
  }

  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnStatusEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  private long getCancellerCPtrFromCancellable(IGnCancellable objIGnCancell) {
    if (objIGnCancell instanceof IGnCancellableProxy) {
      return IGnCancellableProxy.getCPtr((IGnCancellableProxy) objIGnCancell);
    }

    return 0;
  }

  public void statusEvent(GnStatus status, long percentComplete, long bytesTotalSent, long bytesTotalReceived, IGnCancellable canceller) {
    IGnCancellableProxy canceller_proxy = null;
    if (canceller instanceof IGnCancellableProxy) {
      canceller_proxy = (IGnCancellableProxy) canceller;
    }

    // A null status throws NullPointerException at swigValue() before the native call is made.
    gnsdk_javaJNI.IGnStatusEventsProxyL_statusEvent(swigCPtr, this, status.swigValue(), percentComplete, bytesTotalSent, bytesTotalReceived, getCancellerCPtrFromCancellable(canceller), canceller_proxy);
  }

  public IGnStatusEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnStatusEventsProxyL(), true);
    gnsdk_javaJNI.IGnStatusEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
