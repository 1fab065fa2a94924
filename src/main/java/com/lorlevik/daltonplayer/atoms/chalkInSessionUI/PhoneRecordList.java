/*
 * Presents a native list of User.PhoneRecord as a java.util.List, with every operation going
 * through ChalkInSessionUIJNI using the long handle in swigCPtr. Structural changes bump modCount
 * first, so AbstractList's iterators fail fast, and then reach private do* methods that pass
 * record handles across. Lists from the public constructors own their native list and free it in
 * delete, which finalize also calls. Once deleted, the handle is zero, and later calls pass that
 * zero handle to the native side.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import java.util.AbstractList;
import java.util.RandomAccess;

public class PhoneRecordList extends AbstractList<User.PhoneRecord> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing handle; cMemoryOwn decides whether delete frees the native list.
   */
  protected PhoneRecordList(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public PhoneRecordList() {
    this(ChalkInSessionUIJNI.new_PhoneRecordList__SWIG_0(), true);
  }

  @Override
  public boolean add(User.PhoneRecord x) {
    this.modCount++;
    doAdd(x);
    return true;
  }

  @Override
  public void add(int index, User.PhoneRecord element) {
    this.modCount++;
    doAdd(index, element);
  }

  @Override
  public User.PhoneRecord remove(int index) {
    this.modCount++;
    return doRemove(index);
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    this.modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  @Override
  public User.PhoneRecord set(int index, User.PhoneRecord element) {
    return doSet(index, element);
  }

  @Override
  public int size() {
    return doSize();
  }

  public PhoneRecordList(PhoneRecordList other) {
    // getCPtr turns a null other into a 0 handle.
    this(ChalkInSessionUIJNI.new_PhoneRecordList__SWIG_1(getCPtr(other), other), true);
  }

  public PhoneRecordList(Iterable<User.PhoneRecord> elements) {
    this();
    for (User.PhoneRecord e : elements) {
      this.add(e);
    }
  }

  public PhoneRecordList(User.PhoneRecord[] elements) {
    this();
    // Reserves the array length up front, before the element-by-element adds; the Iterable
    // constructor has no length to reserve.
    reserve(elements.length);
    for (User.PhoneRecord e : elements) {
      this.add(e);
    }
  }

  @Override
  public User.PhoneRecord get(int index) {
    return doGet(index);
  }

  public PhoneRecordList(int count, User.PhoneRecord value) {
    this(ChalkInSessionUIJNI.new_PhoneRecordList__SWIG_2(count, User.PhoneRecord.getCPtr(value), value), true);
  }

  public long capacity() {
    return ChalkInSessionUIJNI.PhoneRecordList_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ChalkInSessionUIJNI.PhoneRecordList_reserve(swigCPtr, this, n);
  }

  @Override
  public boolean isEmpty() {
    return ChalkInSessionUIJNI.PhoneRecordList_isEmpty(swigCPtr, this);
  }

  @Override
  public void clear() {
    ChalkInSessionUIJNI.PhoneRecordList_clear(swigCPtr, this);
  }

  /**
   * Wraps the element handle with false as the second argument, whereas doSet and doRemove pass
   * true for the element they hand back.
   */
  private User.PhoneRecord doGet(int index) {
    return new User.PhoneRecord(ChalkInSessionUIJNI.PhoneRecordList_doGet(swigCPtr, this, index), false);
  }

  private User.PhoneRecord doSet(int index, User.PhoneRecord val) {
    return new User.PhoneRecord(ChalkInSessionUIJNI.PhoneRecordList_doSet(swigCPtr, this, index, User.PhoneRecord.getCPtr(val), val), true);
  }

  private void doAdd(User.PhoneRecord x) {
    ChalkInSessionUIJNI.PhoneRecordList_doAdd__SWIG_0(swigCPtr, this, User.PhoneRecord.getCPtr(x), x);
  }

  private void doAdd(int index, User.PhoneRecord x) {
    ChalkInSessionUIJNI.PhoneRecordList_doAdd__SWIG_1(swigCPtr, this, index, User.PhoneRecord.getCPtr(x), x);
  }

  private User.PhoneRecord doRemove(int index) {
    return new User.PhoneRecord(ChalkInSessionUIJNI.PhoneRecordList_doRemove(swigCPtr, this, index), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ChalkInSessionUIJNI.PhoneRecordList_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private int doSize() {
    return ChalkInSessionUIJNI.PhoneRecordList_doSize(swigCPtr, this);
  }

  /**
   * Yields 0 for null, which the native calls then receive as the handle.
   */
  protected static long getCPtr(PhoneRecordList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and safe to repeat. Ownership is cleared before the native free and the handle is
   * zeroed afterwards, so a later call, for instance finalize after an explicit delete, does
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ChalkInSessionUIJNI.delete_PhoneRecordList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
