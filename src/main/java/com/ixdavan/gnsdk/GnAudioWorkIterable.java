/*
 * Wraps a native iterable of audio works, built from a provider and a start position. Every method
 * passes the stored handle to a native call. Each iterator it returns owns its own handle, which
 * that iterator's delete or finalize releases once.
 */
package com.ixdavan.gnsdk;

public class GnAudioWorkIterable {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnAudioWorkIterable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnAudioWorkIterable obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears the ownership flag before the native release and zeroes the handle afterwards, so
   * repeated calls, including a later finalize, release the object at most once. A non-owning
   * instance only drops its handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnAudioWorkIterable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GnAudioWorkIterable(GnAudioWorkProvider provider, long start) {
    this(gnsdk_javaJNI.new_GnAudioWorkIterable(GnAudioWorkProvider.getCPtr(provider), provider, start), true);
  }

  public GnAudioWorkIterator getIterator() {
    return new GnAudioWorkIterator(gnsdk_javaJNI.GnAudioWorkIterable_getIterator(swigCPtr, this), true);
  }

  public GnAudioWorkIterator end() {
    return new GnAudioWorkIterator(gnsdk_javaJNI.GnAudioWorkIterable_end(swigCPtr, this), true);
  }

  public long count() throws GnException {
    return gnsdk_javaJNI.GnAudioWorkIterable_count(swigCPtr, this);
  }

  public GnAudioWorkIterator at(long pos) {
    return new GnAudioWorkIterator(gnsdk_javaJNI.GnAudioWorkIterable_at(swigCPtr, this, pos), true);
  }

  public GnAudioWorkIterator getByIndex(long index) {
    return new GnAudioWorkIterator(gnsdk_javaJNI.GnAudioWorkIterable_getByIndex(swigCPtr, this, index), true);
  }

}
