/*
 * Presents a native list of User.EmailRecord as a java.util.List, with every read and write going
 * through ChalkInSessionUIJNI using the long handle in swigCPtr. The public List methods bump
 * modCount before structural changes, so AbstractList's iterators fail fast, and then delegate to
 * private do* methods that pass record handles across. Lists made by the public constructors own
 * their native list and free it in delete, which finalize also calls. After delete the handle is
 * zero, and any further call passes that zero handle to the native side.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import java.util.AbstractList;
import java.util.RandomAccess;

public class EmailRecordList extends AbstractList<User.EmailRecord> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing handle; cMemoryOwn decides whether delete frees the native list.
   */
  protected EmailRecordList(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public EmailRecordList() {
    this(ChalkInSessionUIJNI.new_EmailRecordList__SWIG_0(), true);
  }

  @Override
  public boolean add(User.EmailRecord x) {
    this.modCount++;
    doAdd(x);
    return true;
  }

  @Override
  public void add(int index, User.EmailRecord element) {
    this.modCount++;
    doAdd(index, element);
  }

  @Override
  public User.EmailRecord remove(int index) {
    this.modCount++;
    return doRemove(index);
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    this.modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  @Override
  public User.EmailRecord set(int index, User.EmailRecord element) {
    return doSet(index, element);
  }

  @Override
  public int size() {
    return doSize();
  }

  public EmailRecordList(EmailRecordList other) {
    // getCPtr turns a null other into a 0 handle.
    this(ChalkInSessionUIJNI.new_EmailRecordList__SWIG_1(getCPtr(other), other), true);
  }

  public EmailRecordList(Iterable<User.EmailRecord> elements) {
    this();
    for (User.EmailRecord e : elements) {
      this.add(e);
    }
  }

  public EmailRecordList(User.EmailRecord[] elements) {
    this();
    // Reserves the array length up front, before the element-by-element adds; the Iterable
    // constructor has no length to reserve.
    reserve(elements.length);
    for (User.EmailRecord e : elements) {
      this.add(e);
    }
  }

  @Override
  public User.EmailRecord get(int index) {
    return doGet(index);
  }

  public EmailRecordList(int count, User.EmailRecord value) {
    this(ChalkInSessionUIJNI.new_EmailRecordList__SWIG_2(count, User.EmailRecord.getCPtr(value), value), true);
  }

  public long capacity() {
    return ChalkInSessionUIJNI.EmailRecordList_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ChalkInSessionUIJNI.EmailRecordList_reserve(swigCPtr, this, n);
  }

  @Override
  public boolean isEmpty() {
    return ChalkInSessionUIJNI.EmailRecordList_isEmpty(swigCPtr, this);
  }

  @Override
  public void clear() {
    ChalkInSessionUIJNI.EmailRecordList_clear(swigCPtr, this);
  }

  /**
   * Wraps the element handle with false as the second argument, whereas doSet and doRemove pass
   * true for the element they hand back.
   */
  private User.EmailRecord doGet(int index) {
    return new User.EmailRecord(ChalkInSessionUIJNI.EmailRecordList_doGet(swigCPtr, this, index), false);
  }

  private User.EmailRecord doSet(int index, User.EmailRecord val) {
    return new User.EmailRecord(ChalkInSessionUIJNI.EmailRecordList_doSet(swigCPtr, this, index, User.EmailRecord.getCPtr(val), val), true);
  }

  private void doAdd(User.EmailRecord x) {
    ChalkInSessionUIJNI.EmailRecordList_doAdd__SWIG_0(swigCPtr, this, User.EmailRecord.getCPtr(x), x);
  }

  private void doAdd(int index, User.EmailRecord x) {
    ChalkInSessionUIJNI.EmailRecordList_doAdd__SWIG_1(swigCPtr, this, index, User.EmailRecord.getCPtr(x), x);
  }

  private User.EmailRecord doRemove(int index) {
    return new User.EmailRecord(ChalkInSessionUIJNI.EmailRecordList_doRemove(swigCPtr, this, index), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ChalkInSessionUIJNI.EmailRecordList_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private int doSize() {
    return ChalkInSessionUIJNI.EmailRecordList_doSize(swigCPtr, this);
  }

  /**
   * Yields 0 for null, which the native calls then receive as the handle.
   */
  protected static long getCPtr(EmailRecordList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and safe to repeat. It frees the native list only when owned, clears ownership
   * first and then zeroes the handle, so a second call, such as finalize after an explicit delete,
   * does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ChalkInSessionUIJNI.delete_EmailRecordList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
