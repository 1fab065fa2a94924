/*
 * Presents a list of Message objects stored outside the Java heap as a java.util.List.
 * AbstractList builds iteration, contains, indexOf and similar operations on top of the overridden
 * get and size. Each overridden operation forwards to a private do method that calls _ChatAtomJNI
 * with the list's handle. Structural changes also bump modCount so that AbstractList iterators
 * fail fast. Ownership and freeing follow a flag and a delete method that runs at most once.
 */
package com.lorlevik.daltonplayer.atoms.chatAtom;

import java.util.AbstractList;
import java.util.RandomAccess;

public class MessageList extends AbstractList<Message> implements RandomAccess {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected MessageList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MessageList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        _ChatAtomJNI.delete_MessageList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Lets other code hand responsibility for freeing the list to this wrapper or take it away.
   */
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  private void doAdd(int i0, Message x) {
    _ChatAtomJNI.MessageList_doAdd__SWIG_1(swigCPtr, this, i0, Message.getCPtr(x), x);
  }

  private void doAdd(Message x) {
    _ChatAtomJNI.MessageList_doAdd__SWIG_0(swigCPtr, this, Message.getCPtr(x), x);
  }

  /**
   * Wraps the element with ownership false, unlike doRemove and doSet, which pass true for the
   * Message they hand back.
   */
  private Message doGet(int i0) {
    return new Message(_ChatAtomJNI.MessageList_doGet(swigCPtr, this, i0), false);
  }

  private Message doRemove(int i0) {
    return new Message(_ChatAtomJNI.MessageList_doRemove(swigCPtr, this, i0), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    _ChatAtomJNI.MessageList_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private Message doSet(int i0, Message x) {
    return new Message(_ChatAtomJNI.MessageList_doSet(swigCPtr, this, i0, Message.getCPtr(x), x), true);
  }

  private int doSize() {
    return _ChatAtomJNI.MessageList_doSize(swigCPtr, this);
  }

  @Override
  public void clear() {
    _ChatAtomJNI.MessageList_clear(swigCPtr, this);
  }

  @Override
  public boolean add(Message e) {
    // Bumping modCount before the change makes any open iterator throw
    // ConcurrentModificationException on its next step.
    ++modCount; doAdd(e); return true;
  }

  @Override
  public void add(int index, Message e) {
    ++modCount; doAdd(index, e);
  }

  @Override
  public Message get(int index) {
    return doGet(index);
  }

  @Override
  public Message remove(int index) {
    ++modCount; return doRemove(index);
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    ++modCount; doRemoveRange(fromIndex, toIndex);
  }

  @Override
  public Message set(int index, Message e) {
    // Leaves modCount alone because replacing an element does not change the list's size.
    return doSet(index, e);
  }

  @Override
  public int size() {
    return doSize();
  }

  public MessageList() {
    this(_ChatAtomJNI.new_MessageList__SWIG_0(), true);
  }

  public MessageList(MessageList other) {
    this(_ChatAtomJNI.new_MessageList__SWIG_1(MessageList.getCPtr(other), other), true);
  }

  @Override
  public boolean isEmpty() {
    // Asks the native list directly instead of comparing size() with zero.
    return _ChatAtomJNI.MessageList_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    _ChatAtomJNI.MessageList_reserve(swigCPtr, this, n);
  }

  /**
   * Reserves space for every element first, then appends them in array order; a null array throws
   * NullPointerException at initialElements.length.
   */
  public MessageList(Message[] initialElements) {
    this();
    reserve(initialElements.length);

    for (Message element : initialElements) {
      add(element);
    }
  }

  /**
   * Cannot reserve space ahead because an Iterable has no size, so it appends each element in
   * iteration order.
   */
  public MessageList(Iterable<Message> initialElements) {
    this();
    for (Message element : initialElements) {
      add(element);
    }
  }

  /**
   * Builds the list natively from count and value in one call instead of looping over add.
   */
  public MessageList(int count, Message value) {
    this(_ChatAtomJNI.new_MessageList__SWIG_2(count, Message.getCPtr(value), value), true);
  }

  public long capacity() {
    return _ChatAtomJNI.MessageList_capacity(swigCPtr, this);
  }

}
