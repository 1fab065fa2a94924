/*
 * Java handle on a native scene node placeholder, freed once by delete or the finalizer when
 * owned.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * A shared native scene node placeholder: copies share the node.
 */
public class OpaqueNodePlaceholder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected OpaqueNodePlaceholder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * 0 for null and for a handle already deleted.
   */
  protected static long getCPtr(OpaqueNodePlaceholder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees this handle's native copy once when owned. Afterwards swigCPtr is 0 and further calls do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_OpaqueNodePlaceholder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
