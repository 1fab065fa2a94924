/*
 * Handle on the engine's 2D UI service, which hands back the fragment that holds the atoms' views.
 */
package com.lorlevik.daltonplayer.atomSDK;

import androidx.fragment.app.Fragment;

/**
 * The engine's 2D UI service: the player's fragment, which holds the atoms' 2D views.
 */
public class Platform2DUIService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Platform2DUIService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Platform2DUIService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The cast assumes the engine holds a Fragment, such as the one createAtoms passes to
   * RuntimeServices; any other object would throw ClassCastException.
   */
  public Fragment getPlatform2DUIRootComponent() {
    return (Fragment) AtomSDKJNI.Platform2DUIService_getPlatform2DUIRootComponent(swigCPtr, this);
  }

  /**
   * Frees the native handle once when owned. Afterwards swigCPtr is 0 and further calls do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_Platform2DUIService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
