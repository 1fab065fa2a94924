/*
 * Controls a native scene renderer through AtomSDKJNI. It can start and stop the renderer, ask
 * whether it is enabled, and pass it a surface width and height.
 */
package com.lorlevik.daltonplayer.atomSDK;

public class SceneRenderer {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected SceneRenderer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneRenderer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_SceneRenderer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean isEnabled() {
    return AtomSDKJNI.SceneRenderer_isEnabled(swigCPtr, this);
  }

  /**
   * The third argument is passed only as a native pointer to a four-float array. The two-argument
   * overload below calls a separate native function that omits it.
   */
  public void setRenderSurfaceSize(long width, long height, SWIGTYPE_p_std__arrayT_float_4_t d) {
    AtomSDKJNI.SceneRenderer_setRenderSurfaceSize__SWIG_0(swigCPtr, this, width, height, SWIGTYPE_p_std__arrayT_float_4_t.getCPtr(d));
  }

  public void setRenderSurfaceSize(long width, long height) {
    AtomSDKJNI.SceneRenderer_setRenderSurfaceSize__SWIG_1(swigCPtr, this, width, height);
  }

  public void start() {
    AtomSDKJNI.SceneRenderer_start(swigCPtr, this);
  }

  public void stop() {
    AtomSDKJNI.SceneRenderer_stop(swigCPtr, this);
  }

}
