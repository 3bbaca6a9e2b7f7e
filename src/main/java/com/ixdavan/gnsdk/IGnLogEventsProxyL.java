/*
 * Wraps a native log-event handler. logMessage forwards a message with its type, time and level
 * code to the native object. The no-argument constructor creates an owned native object linked
 * back to this Java instance, and delete, called directly or from finalize, frees it when owned.
 */
package com.ixdavan.gnsdk;

class IGnLogEventsProxyL {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected IGnLogEventsProxyL(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnLogEventsProxyL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnLogEventsProxyL(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Clearing the flag first means a later delete only zeroes the address without freeing the
   * object, and change_ownership passes that ownership to the native side.
   */
  protected void swigReleaseOwnership() {
    swigCMemOwn = false;
    gnsdk_javaJNI.IGnLogEventsProxyL_change_ownership(this, swigCPtr, false);
  }

  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnLogEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  private long getCancellerCPtrFromCancellable(IGnCancellable objIGnCancell) {
    if (objIGnCancell instanceof IGnCancellableProxy) {
      return IGnCancellableProxy.getCPtr((IGnCancellableProxy) objIGnCancell);
    }

    return 0;
  }

  public boolean logMessage(int messageType, GnLogMessageType gnLogMsgType, long logTimeMS, String message) {
    // A null gnLogMsgType throws NullPointerException at swigValue() before any native call is
    // made.
    return gnsdk_javaJNI.IGnLogEventsProxyL_logMessage(swigCPtr, this, messageType, gnLogMsgType.swigValue(), logTimeMS, message);
  }

  public IGnLogEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnLogEventsProxyL(), true);
    gnsdk_javaJNI.IGnLogEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
