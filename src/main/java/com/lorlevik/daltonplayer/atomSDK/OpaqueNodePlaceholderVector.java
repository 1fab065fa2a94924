/*
 * Presents a native vector of OpaqueNodePlaceholder values as a java.util.List, and keeps no
 * elements on the Java side. Each read, write and size query goes through a private do* helper to
 * AtomSDKJNI, using the stored native pointer. The structural methods add, remove and removeRange
 * first raise AbstractList's modCount, so iterators over this list fail fast. delete frees the
 * native vector only when this wrapper owns it, and finalize calls delete.
 */
package com.lorlevik.daltonplayer.atomSDK;

import java.util.AbstractList;
import java.util.RandomAccess;

public class OpaqueNodePlaceholderVector extends AbstractList<OpaqueNodePlaceholder> implements RandomAccess {
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native vector. delete clears it before the native free,
   * so a second delete cannot free the vector again.
   */
  protected transient boolean swigCMemOwn;

  protected OpaqueNodePlaceholderVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OpaqueNodePlaceholderVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit call and finalize cannot both free the vector. The pointer is
   * zeroed whether or not it was owned, so later calls skip everything.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_OpaqueNodePlaceholderVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns true, as the Collection contract asks of a list that accepted the element. modCount is
   * raised before the native append, so it changes even if that call throws.
   */
  public boolean add(OpaqueNodePlaceholder x) {
    modCount++;
    doAdd(x);
    return true;
  }

  public OpaqueNodePlaceholderVector(OpaqueNodePlaceholderVector other) {
    this(AtomSDKJNI.new_OpaqueNodePlaceholderVector__SWIG_1(OpaqueNodePlaceholderVector.getCPtr(other), other), true);
  }

  public OpaqueNodePlaceholderVector(Iterable<OpaqueNodePlaceholder> iterable) {
    this();
    for (OpaqueNodePlaceholder item: iterable)
      add(item);
  }

  public OpaqueNodePlaceholderVector(OpaqueNodePlaceholder[] init) {
    this();
    // Reserving init.length first lets the native vector size its storage once. For a 3-element
    // array this is reserve(3) followed by three appends. The Iterable constructor has no count in
    // advance, so it skips this step.
    this.reserve(init.length);
    for (OpaqueNodePlaceholder item: init)
      add(item);
  }

  public long capacity() {
    return AtomSDKJNI.OpaqueNodePlaceholderVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    AtomSDKJNI.OpaqueNodePlaceholderVector_reserve(swigCPtr, this, n);
  }

  public OpaqueNodePlaceholderVector() {
    this(AtomSDKJNI.new_OpaqueNodePlaceholderVector__SWIG_0(), true);
  }

  public boolean isEmpty() {
    return AtomSDKJNI.OpaqueNodePlaceholderVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    AtomSDKJNI.OpaqueNodePlaceholderVector_clear(swigCPtr, this);
  }

  public OpaqueNodePlaceholderVector(int count, OpaqueNodePlaceholder value) {
    this(AtomSDKJNI.new_OpaqueNodePlaceholderVector__SWIG_2(count, com.lorlevik.daltonplayer.atomSDK.OpaqueNodePlaceholder.getCPtr(value), value), true);
  }

  public void add(int index, OpaqueNodePlaceholder x) {
    modCount++;
    doAdd(index, x);
  }

  public OpaqueNodePlaceholder remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * AbstractList calls this, for example from subList(from, to).clear(). It removes fromIndex
   * inclusive to toIndex exclusive in one native call.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  /**
   * Replacing an element is not a structural change, so modCount is left unchanged.
   */
  public OpaqueNodePlaceholder set(int index, OpaqueNodePlaceholder e) {
    return doSet(index, e);
  }

  public OpaqueNodePlaceholder get(int index) {
    return doGet(index);
  }

  public int size() {
    return doSize();
  }

  private void doAdd(OpaqueNodePlaceholder x) {
    AtomSDKJNI.OpaqueNodePlaceholderVector_doAdd__SWIG_0(swigCPtr, this, com.lorlevik.daltonplayer.atomSDK.OpaqueNodePlaceholder.getCPtr(x), x);
  }

  private void doAdd(int index, OpaqueNodePlaceholder x) {
    AtomSDKJNI.OpaqueNodePlaceholderVector_doAdd__SWIG_1(swigCPtr, this, index, com.lorlevik.daltonplayer.atomSDK.OpaqueNodePlaceholder.getCPtr(x), x);
  }

  private OpaqueNodePlaceholder doRemove(int index) {
    long cPtr = AtomSDKJNI.OpaqueNodePlaceholderVector_doRemove(swigCPtr, this, index);
    // Each element read, replaced or removed comes back as a new wrapper created with ownership
    // true. A native result of 0 becomes null.
    return (cPtr == 0) ? null : new OpaqueNodePlaceholder(cPtr, true);
  }

  private OpaqueNodePlaceholder doGet(int index) {
    long cPtr = AtomSDKJNI.OpaqueNodePlaceholderVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new OpaqueNodePlaceholder(cPtr, true);
  }

  private OpaqueNodePlaceholder doSet(int index, OpaqueNodePlaceholder val) {
    long cPtr = AtomSDKJNI.OpaqueNodePlaceholderVector_doSet(swigCPtr, this, index, com.lorlevik.daltonplayer.atomSDK.OpaqueNodePlaceholder.getCPtr(val), val);
    return (cPtr == 0) ? null : new OpaqueNodePlaceholder(cPtr, true);
  }

  private int doSize() {
    return AtomSDKJNI.OpaqueNodePlaceholderVector_doSize(swigCPtr, this);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    AtomSDKJNI.OpaqueNodePlaceholderVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
