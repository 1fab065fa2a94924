/*
 * Runs an Action on either a Java Executor or a native executor at swigCPtr, and execute chooses
 * by whether executor is set. toExecutor goes the other way and exposes either kind as a plain
 * Executor.
 */
package com.lorlevik.daltonplayer.atomSDK;

import java.util.concurrent.Executor;

/**
 * Runs Actions: either on a Java Executor (fromExecutor), or on an engine executor that a service
 * hands out, such as the system service's async thread executor.
 */
public class ActionExecutor {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  private final Executor executor;

  protected ActionExecutor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    executor = null;
  }

  private ActionExecutor(Executor executor) {
    this.executor = executor;
  }

  public static ActionExecutor fromExecutor(Executor executor) {
    return new ActionExecutor(executor);
  }

  public void execute(Action action) {
    if (executor != null) {
      // The Java path runs the action's call, so a native Action still runs through AtomSDKJNI, on
      // the executor's thread.
      executor.execute(action::call);
    } else {
      AtomSDKJNI.ActionExecutor_execute(swigCPtr, this, Action.getCPtr(action), action);
    }
  }

  public Executor toExecutor() {
    // Each Runnable becomes a lambda-backed Action, whose native pointer is 0.
    return runnable -> execute(Action.fromIntf(runnable::run));
  }

  /**
   * Frees the native executor once when owned. Afterwards swigCPtr is 0 and further calls do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_ActionExecutor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
