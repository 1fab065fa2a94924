/*
 * Handle on the engine's branding service. It is read through AtomSDKJNI and freed once when
 * owned.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * The engine's branding service: the brand that the app configured for the session.
 */
public class ConfigurableBrandingService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConfigurableBrandingService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConfigurableBrandingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Each call asks the native side again; nothing is cached in Java.
   */
  public String getBrandName() {
    return AtomSDKJNI.ConfigurableBrandingService_getBrandName(swigCPtr, this);
  }

  /**
   * Frees the native handle once when owned. Afterwards swigCPtr is 0, so further calls do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_ConfigurableBrandingService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
