/*
 * Wraps a native string set by address; the public constructor creates one that this wrapper owns,
 * add inserts through AtomSDKJNI, and delete frees it once.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * A native set of strings, such as the publishers a subscription listens to.
 */
public class StringSet {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringSet(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringSet obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The new set is owned here, so delete or finalize frees it.
   */
  public StringSet() {
    this(AtomSDKJNI.new_StringSet(), true);
  }

  public void add(String value) {
    AtomSDKJNI.StringSet_add(swigCPtr, this, value);
  }

  /**
   * Idempotent: the address is cleared after the first call, and a borrowed set is only forgotten.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_StringSet(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
