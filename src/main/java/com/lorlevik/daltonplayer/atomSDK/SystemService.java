/*
 * Wraps the engine's native system service by address and hands out its async-thread executor;
 * delete frees the service only when this wrapper owns it.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * The engine's system service: the executor for work off the UI thread.
 */
public class SystemService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SystemService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SystemService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The executor is wrapped with ownership false, so deleting the returned ActionExecutor never
   * frees the native executor; each call builds a fresh wrapper.
   */
  public ActionExecutor getAsyncThreadExecutor() {
    return new ActionExecutor(AtomSDKJNI.SystemService_getAsyncThreadExecutor(swigCPtr, this), false);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_SystemService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
