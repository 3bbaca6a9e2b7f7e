/*
 * Wraps a native audio-source object so Java code can create, call and release it through static
 * JNI calls that each pass the stored native address along with this object. The native address
 * and ownership flag are shared by every method. The no-argument constructor creates an owned
 * native object and connects it back to this Java instance. delete, called directly or from
 * finalize, frees that object once.
 */
package com.ixdavan.gnsdk;

import java.nio.ByteBuffer;

class IGnAudioSourceProxyL {
  protected transient boolean swigCMemOwn;
  /**
   * Native address of the wrapped object. It is zero once deleted, and getCPtr also returns zero
   * for a null wrapper.
   */
  private transient long swigCPtr;

  protected IGnAudioSourceProxyL(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnAudioSourceProxyL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only when this wrapper owns it, then zeroes the address so that a
   * second call or a later finalize does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnAudioSourceProxyL(swigCPtr);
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
    gnsdk_javaJNI.IGnAudioSourceProxyL_change_ownership(this, swigCPtr, false);
  }

  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnAudioSourceProxyL_change_ownership(this, swigCPtr, true);
  }

  private long getCancellerCPtrFromCancellable(IGnCancellable objIGnCancell) {
    if (objIGnCancell instanceof IGnCancellableProxy) {
      return IGnCancellableProxy.getCPtr((IGnCancellableProxy) objIGnCancell);
    }

    return 0;
  }

  public long sourceInit() {
    return gnsdk_javaJNI.IGnAudioSourceProxyL_sourceInit(swigCPtr, this);
  }

  public void sourceClose() {
    gnsdk_javaJNI.IGnAudioSourceProxyL_sourceClose(swigCPtr, this);
  }

  public long samplesPerSecond() {
    return gnsdk_javaJNI.IGnAudioSourceProxyL_samplesPerSecond(swigCPtr, this);
  }

  public long sampleSizeInBits() {
    return gnsdk_javaJNI.IGnAudioSourceProxyL_sampleSizeInBits(swigCPtr, this);
  }

  public long numberOfChannels() {
    return gnsdk_javaJNI.IGnAudioSourceProxyL_numberOfChannels(swigCPtr, this);
  }

  public long getData(ByteBuffer buffer, long numSamples) {
    return gnsdk_javaJNI.IGnAudioSourceProxyL_getData(swigCPtr, this, buffer, numSamples);
  }

  public IGnAudioSourceProxyL() {
    // The address must be stored before the connect call below, because that call reads swigCPtr
    // and swigCMemOwn, which is true here.
    this(gnsdk_javaJNI.new_IGnAudioSourceProxyL(), true);
    gnsdk_javaJNI.IGnAudioSourceProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
