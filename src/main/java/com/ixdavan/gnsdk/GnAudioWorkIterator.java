/*
 * Wraps a native iterator over audio works. hasNext, next and distance all forward the stored
 * handle. next returns a GnAudioWork that owns its object, while __ref__ returns one that does
 * not.
 */
package com.ixdavan.gnsdk;

public class GnAudioWorkIterator {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnAudioWorkIterator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnAudioWorkIterator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnAudioWorkIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The work is created with ownership false, so deleting it never releases the native object it
   * refers to.
   */
  public GnAudioWork __ref__() throws GnException {
    return new GnAudioWork(gnsdk_javaJNI.GnAudioWorkIterator___ref__(swigCPtr, this), false);
  }

  public GnAudioWork next() throws GnException {
    return new GnAudioWork(gnsdk_javaJNI.GnAudioWorkIterator_next(swigCPtr, this), true);
  }

  public boolean hasNext() {
    return gnsdk_javaJNI.GnAudioWorkIterator_hasNext(swigCPtr, this);
  }

  /**
   * A null iter reaches the native call as handle 0, since getCPtr maps null to 0.
   */
  public long distance(GnAudioWorkIterator iter) {
    return gnsdk_javaJNI.GnAudioWorkIterator_distance(swigCPtr, this, GnAudioWorkIterator.getCPtr(iter), iter);
  }

  public GnAudioWorkIterator(GnAudioWorkProvider provider, long start) {
    this(gnsdk_javaJNI.new_GnAudioWorkIterator(GnAudioWorkProvider.getCPtr(provider), provider, start), true);
  }

}
