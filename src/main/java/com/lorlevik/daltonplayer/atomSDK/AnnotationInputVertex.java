/*
 * Java handle on a native annotation input vertex, freed once by delete or the finalizer when the
 * handle owns it.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * A native annotation input vertex, a value that vectors copy.
 */
public class AnnotationInputVertex {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AnnotationInputVertex(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * 0 for null and for a handle already deleted.
   */
  protected static long getCPtr(AnnotationInputVertex obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Allocates a new native vertex that this handle owns.
   */
  public AnnotationInputVertex() {
    this(AtomSDKJNI.new_AnnotationInputVertex(), true);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_AnnotationInputVertex(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
