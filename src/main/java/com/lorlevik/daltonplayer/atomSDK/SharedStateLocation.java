/*
 * Wraps a native shared-state location by address, either owned or borrowed; delete frees the
 * native object through AtomSDKJNI only when this wrapper owns it, and finalize runs delete once
 * the object is collected.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * A native location in the shared state.
 */
public class SharedStateLocation {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SharedStateLocation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SharedStateLocation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clearing the ownership flag before freeing and the address afterwards makes any later call,
   * including the one from finalize, a no-op; synchronized keeps two threads from freeing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_SharedStateLocation(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
