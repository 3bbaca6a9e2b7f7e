/*
 * Wraps a native handler for local stream ingest status. statusEvent forwards a status value, a
 * source name and an optional canceller to the native object. The canceller becomes a native
 * address only if it is an IGnCancellableProxy. The no-argument constructor creates an owned
 * native object connected back to this instance, and delete frees it once.
 */
package com.ixdavan.gnsdk;

class IGnLookupLocalStreamIngestEventsProxyL {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected IGnLookupLocalStreamIngestEventsProxyL(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnLookupLocalStreamIngestEventsProxyL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnLookupLocalStreamIngestEventsProxyL(swigCPtr);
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
    gnsdk_javaJNI.IGnLookupLocalStreamIngestEventsProxyL_change_ownership(this, swigCPtr, false);
  }

  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnLookupLocalStreamIngestEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  /**
   * Returns zero for null or for any IGnCancellable implementation other than the proxy class,
   * since only the proxy holds a native address.
   */
  private long getCancellerCPtrFromCancellable(IGnCancellable objIGnCancell) {
    if (objIGnCancell instanceof IGnCancellableProxy) {
      return IGnCancellableProxy.getCPtr((IGnCancellableProxy) objIGnCancell);
    }

    return 0;
  }

  public void statusEvent(GnLookupLocalStreamIngestStatus ingestStatus, String currentSource, IGnCancellable canceller) {
    // The proxy is passed next to its address so the Java object stays referenced during the
    // native call. For a non-proxy canceller, the call receives null and zero.
    IGnCancellableProxy canceller_proxy = null;
    if (canceller instanceof IGnCancellableProxy) {
      canceller_proxy = (IGnCancellableProxy) canceller;
    }

    gnsdk_javaJNI.IGnLookupLocalStreamIngestEventsProxyL_statusEvent(swigCPtr, this, ingestStatus.swigValue(), currentSource, getCancellerCPtrFromCancellable(canceller), canceller_proxy);
  }

  public IGnLookupLocalStreamIngestEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnLookupLocalStreamIngestEventsProxyL(), true);
    gnsdk_javaJNI.IGnLookupLocalStreamIngestEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
