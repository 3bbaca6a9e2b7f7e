/*
 * Wraps a native source of audio works, taken from a data object under a named entry. count gives
 * the number of works, and getData returns an owning work for an index.
 */
package com.ixdavan.gnsdk;

public class GnAudioWorkProvider {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnAudioWorkProvider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnAudioWorkProvider obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnAudioWorkProvider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A null dataObj is passed on as handle 0, and the new provider owns its native handle.
   */
  public GnAudioWorkProvider(GnDataObject dataObj, String gdo_name) {
    this(gnsdk_javaJNI.new_GnAudioWorkProvider(GnDataObject.getCPtr(dataObj), dataObj, gdo_name), true);
  }

  public GnAudioWork getData(long i) {
    return new GnAudioWork(gnsdk_javaJNI.GnAudioWorkProvider_getData(swigCPtr, this, i), true);
  }

  public long count() {
    return gnsdk_javaJNI.GnAudioWorkProvider_count(swigCPtr, this);
  }

}
