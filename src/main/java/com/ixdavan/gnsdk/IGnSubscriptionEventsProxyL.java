/*
 * Wraps a native subscription-event handler. recievedEvents passes a GnEventData's native address,
 * together with the object itself, to the native object. The no-argument constructor creates an
 * owned native object connected back to this instance. delete, called directly or from finalize,
 * frees it once and zeroes the address.
 */
package com.ixdavan.gnsdk;

class IGnSubscriptionEventsProxyL {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected IGnSubscriptionEventsProxyL(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnSubscriptionEventsProxyL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnSubscriptionEventsProxyL(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  protected void swigReleaseOwnership() {
    swigCMemOwn = false;
    gnsdk_javaJNI.IGnSubscriptionEventsProxyL_change_ownership(this, swigCPtr, false);
  }

  protected void swigTakeOwnership() {
    // Setting the flag makes a later delete free the native object from Java, and the
    // change_ownership call passes that ownership to the native side.
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnSubscriptionEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  private long getCancellerCPtrFromCancellable(IGnCancellable objIGnCancell) {
    if (objIGnCancell instanceof IGnCancellableProxy) {
      return IGnCancellableProxy.getCPtr((IGnCancellableProxy) objIGnCancell);
    }

    return 0;
  }

  public void recievedEvents(GnEventData subscriptionEventData) {
    // The event data object is passed beside its address so it stays referenced while the native
    // call runs.
    gnsdk_javaJNI.IGnSubscriptionEventsProxyL_recievedEvents(swigCPtr, this, GnEventData.getCPtr(subscriptionEventData), subscriptionEventData);
  }

  public IGnSubscriptionEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnSubscriptionEventsProxyL(), true);
    gnsdk_javaJNI.IGnSubscriptionEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
