/*
 * Wraps a native set of unsigned ids by address; the public constructor creates one this wrapper
 * owns, and delete frees it once.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * A native set of unsigned ids, such as subscriptions to end at once.
 */
public class UintSet {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UintSet(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UintSet obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public UintSet() {
    this(AtomSDKJNI.new_UintSet(), true);
  }

  /**
   * The value travels as a long because Java has no unsigned int; subscription ids are gathered
   * here so one unsubscribe call can end them all.
   */
  public void add(long value) {
    AtomSDKJNI.UintSet_add(swigCPtr, this, value);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_UintSet(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
