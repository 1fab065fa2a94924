/*
 * Handle on a native contents-and-last-modified value. It has no Java accessors and is passed
 * between futures and their callbacks.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * A resource's native contents with their last-modified time: the value of a CompletableContentsAndLastModifiedFuture.
 */
public class ContentsAndLastModified {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ContentsAndLastModified(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * 0 for null and for a handle already deleted.
   */
  protected static long getCPtr(ContentsAndLastModified obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Creates an empty native value that this handle owns.
   */
  public ContentsAndLastModified() {
    this(AtomSDKJNI.new_ContentsAndLastModified(), true);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_ContentsAndLastModified(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
