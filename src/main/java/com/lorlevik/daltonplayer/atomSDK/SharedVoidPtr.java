/*
 * Wraps a shared native pointer to an event payload, owned or borrowed by address; delete frees it
 * through AtomSDKJNI only when owned, and finalize calls delete after collection.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * A shared native pointer to an event's payload.
 */
public class SharedVoidPtr {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SharedVoidPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SharedVoidPtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Idempotent: after the first call the address is 0, so repeated calls or a later finalize do
   * nothing, and a borrowed pointer is only forgotten, never freed.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_SharedVoidPtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
