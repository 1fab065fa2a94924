/*
 * Presents a native list of ClientInfo elements as a java.util.List. The object holds only a
 * pointer (swigCPtr) and an ownership flag, and forwards every read, write and size query to
 * ParticipantListJNI. Public List methods bump AbstractList's modCount for structural changes,
 * then call private do* methods that make the native call and wrap any returned element pointer.
 * Native memory is released only by delete(), called directly or from finalize(), and only when
 * this object owns it.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import java.util.AbstractList;
import java.util.RandomAccess;

public class ClientInfoList extends AbstractList<AtomWithParticipantList.ClientInfo> implements RandomAccess {
  /**
   * Address of the native list; getCPtr hands it to other native calls, and delete() resets it to
   * 0.
   */
  private transient long swigCPtr;

  /**
   * True when this object must free the native list; the long-pointer constructor takes it from
   * the caller, and every other constructor ends up passing true.
   */
  protected transient boolean swigCMemOwn;

  private void doAdd(int index, AtomWithParticipantList.ClientInfo x) {
      ParticipantListJNI.ClientInfoList_doAdd__SWIG_1(this.swigCPtr, this, index, AtomWithParticipantList.ClientInfo.getCPtr(x), x);
  }

  public ClientInfoList(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(ClientInfoList obj) {
    // A null list maps to pointer 0.
    return (obj == null) ? 0L : obj.swigCPtr;
  }

  public void add(int index, AtomWithParticipantList.ClientInfo e) {
    // AbstractList's iterators compare modCount to spot a structural change made during iteration;
    // set() leaves it alone because it does not change the size.
    this.modCount++;
    doAdd(index, e);
  }

  public AtomWithParticipantList.ClientInfo get(int index) {
    return doGet(index);
  }

  public AtomWithParticipantList.ClientInfo remove(int index) {
    this.modCount++;
    return doRemove(index);
  }

  public AtomWithParticipantList.ClientInfo set(int index, AtomWithParticipantList.ClientInfo e) {
    return doSet(index, e);
  }

  public ClientInfoList(int count, AtomWithParticipantList.ClientInfo value) {
    this(ParticipantListJNI.new_ClientInfoList__SWIG_2(count, AtomWithParticipantList.ClientInfo.getCPtr(value), value), true);
  }

  private void doAdd(AtomWithParticipantList.ClientInfo x) {
      ParticipantListJNI.ClientInfoList_doAdd__SWIG_0(this.swigCPtr, this, AtomWithParticipantList.ClientInfo.getCPtr(x), x);
  }

  public boolean add(AtomWithParticipantList.ClientInfo e) {
    this.modCount++;
    doAdd(e);
    // The element is always appended, so this always reports true as the Collection contract
    // expects.
    return true;
  }

  public ClientInfoList() {
    this(ParticipantListJNI.new_ClientInfoList__SWIG_0(), true);
  }

  public ClientInfoList(ClientInfoList other) {
    this(ParticipantListJNI.new_ClientInfoList__SWIG_1(getCPtr(other), other), true);
  }

  public ClientInfoList(Iterable<AtomWithParticipantList.ClientInfo> initial) {
    // Starts from an empty native list and appends one element at a time, each add crossing into
    // native code.
    this();
    for (AtomWithParticipantList.ClientInfo element : initial) {
      add(element);
    }
  }

  public ClientInfoList(AtomWithParticipantList.ClientInfo[] initial) {
    this();
    // The array's length is known here, unlike in the Iterable constructor, so reserve gets it
    // before any element is added.
    reserve(initial.length);
    for (AtomWithParticipantList.ClientInfo element : initial) {
      add(element);
    }
  }

  private AtomWithParticipantList.ClientInfo doGet(int index) {
    // The element wrapper is given false as its ownership flag, whereas doRemove and doSet pass
    // true.
    return new AtomWithParticipantList.ClientInfo(ParticipantListJNI.ClientInfoList_doGet(this.swigCPtr, this, index), false);
  }

  private AtomWithParticipantList.ClientInfo doRemove(int index) {
    return new AtomWithParticipantList.ClientInfo(ParticipantListJNI.ClientInfoList_doRemove(this.swigCPtr, this, index), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ParticipantListJNI.ClientInfoList_doRemoveRange(this.swigCPtr, this, fromIndex, toIndex);
  }

  private AtomWithParticipantList.ClientInfo doSet(int index, AtomWithParticipantList.ClientInfo e) {
    return new AtomWithParticipantList.ClientInfo(ParticipantListJNI.ClientInfoList_doSet(this.swigCPtr, this, index, AtomWithParticipantList.ClientInfo.getCPtr(e), e), true);
  }

  private int doSize() {
    return ParticipantListJNI.ClientInfoList_doSize(this.swigCPtr, this);
  }

  public long capacity() {
    return ParticipantListJNI.ClientInfoList_capacity(this.swigCPtr, this);
  }

  public void clear() {
    ParticipantListJNI.ClientInfoList_clear(this.swigCPtr, this);
  }

  /**
   * Clearing swigCMemOwn before the native delete means the native list is freed at most once; a
   * later call finds swigCPtr at 0 and does nothing, and a non-owning wrapper only drops its
   * pointer.
   */
  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        ParticipantListJNI.delete_ClientInfoList(this.swigCPtr);
      } 
      this.swigCPtr = 0L;
    } 
  }

  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return ParticipantListJNI.ClientInfoList_isEmpty(this.swigCPtr, this);
  }

  /**
   * AbstractList reaches this from subList(...).clear(); fromIndex is inclusive and toIndex
   * exclusive.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    this.modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public void reserve(long n) {
    ParticipantListJNI.ClientInfoList_reserve(this.swigCPtr, this, n);
  }

  public int size() {
    return doSize();
  }
}
