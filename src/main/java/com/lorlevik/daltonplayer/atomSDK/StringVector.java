/*
 * Presents a native vector of strings as a read-only java.util.List: get and size ask the native
 * side on every call, and the methods inherited from AbstractList, such as iteration, contains and
 * indexOf, are built on those two.
 */
package com.lorlevik.daltonplayer.atomSDK;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * A java.util.List view of a native vector of strings.
 */
public class StringVector extends AbstractList<String> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Creates an owned empty vector and appends the elements in array order; for {"a", "b"}, size()
   * is 2 and get(1) is "b".
   */
  public StringVector(String[] initialElements) {
    this(AtomSDKJNI.new_StringVector(), true);
    for (String element : initialElements) {
      AtomSDKJNI.StringVector_doAdd(swigCPtr, this, element);
    }
  }

  /**
   * Nothing is cached in Java, so every read crosses into native code.
   */
  public String get(int index) {
    return AtomSDKJNI.StringVector_doGet(swigCPtr, this, index);
  }

  public int size() {
    return AtomSDKJNI.StringVector_doSize(swigCPtr, this);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
