/*
 * Wraps a native point through a numeric handle and forwards each coordinate get and set to JNI
 * calls. The public constructors create objects that own their native memory. delete(), called
 * directly or from finalize(), frees that memory and zeroes the handle.
 */
package com.ixdavan.gnsdk;

/**
 * <p>
 * A mood point (x,y coordinates) on a mood grid, backed by a native object.
 **/
public class GnMoodgridDataPoint {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnMoodgridDataPoint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnMoodgridDataPoint obj) {
    // A null wrapper maps to a zero handle.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native delete, and the handle is zeroed afterwards, so
        // any later call, such as the one from finalize(), does nothing.
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnMoodgridDataPoint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GnMoodgridDataPoint() {
    this(gnsdk_javaJNI.new_GnMoodgridDataPoint__SWIG_0(), true);
  }

  public GnMoodgridDataPoint(long createX, long createY) {
    this(gnsdk_javaJNI.new_GnMoodgridDataPoint__SWIG_1(createX, createY), true);
  }

  public void setX(long value) {
    gnsdk_javaJNI.GnMoodgridDataPoint_X_set(swigCPtr, this, value);
  }

  public long getX() {
    return gnsdk_javaJNI.GnMoodgridDataPoint_X_get(swigCPtr, this);
  }

  public void setY(long value) {
    gnsdk_javaJNI.GnMoodgridDataPoint_Y_set(swigCPtr, this, value);
  }

  public long getY() {
    return gnsdk_javaJNI.GnMoodgridDataPoint_Y_get(swigCPtr, this);
  }

}
