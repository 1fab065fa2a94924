/*
 * Wraps a no-argument callback that is either a Java Intf or a native closure at swigCPtr. call
 * takes the Java path when impl is set and otherwise has AtomSDKJNI run the native closure. delete
 * and finalize free the native closure once, and only when this wrapper owns it.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * A callback with no arguments, either way across the engine boundary: fromIntf wraps a Java lambda
 * that the engine calls, and an owning wrapper of a native address (such as the one that
 * CancellationToken.addCallback returns) runs the engine's closure when called.
 */
public class Action {
  public interface Intf { void call(); }

  /**
   * 0 for a lambda-backed Action and after delete.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  private final Intf impl;

  public Action(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    impl = null;
  }

  private Action(Intf impl) {
    this.impl = impl;
  }

  public void call() {
    if (impl != null) {
      impl.call();
    } else {
      AtomSDKJNI.Action_call(swigCPtr, this);
    }
  }

  public static Action fromIntf(Intf impl) {
    return new Action(impl);
  }

  /**
   * Captures the Action itself, so an owning wrapper stays alive as long as the Intf does.
   */
  public static Intf toIntf(Action action) {
    return action::call;
  }

  public static Action makeNative(Action action) {
    return action;
  }

  /**
   * Returns 0 for null, for a lambda-backed Action, and after delete.
   */
  public static long getCPtr(Action obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized so that an explicit delete and the finalizer cannot free the closure twice;
   * ownership is cleared before the free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_Action(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
