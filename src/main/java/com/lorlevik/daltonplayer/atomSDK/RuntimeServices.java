/*
 * Handle on the engine's services for one running experience. The main constructor builds the
 * services from a Context, the environment parameters and the 2D UI fragment. The copy constructor
 * makes a further owning native handle over the same services. Each getter looks up a service by a
 * fixed name and wraps the pointer in a new owning Java object, so every call yields a separate
 * wrapper.
 */
package com.lorlevik.daltonplayer.atomSDK;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * The engine's services for one running experience. The player creates it with the app's
 * environment parameters and its 2D UI fragment; each atom gets its own wrapper (the copy
 * constructor), which it may delete while the others go on using the services.
 */
public class RuntimeServices {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RuntimeServices(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Public, unlike the other wrappers' getCPtr. Returns 0 for null and for a handle already
   * deleted.
   */
  public static long getCPtr(RuntimeServices obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Owns the native services it creates. The player's map carries Global.ClientRole along with the
   * app's parameters.
   */
  public RuntimeServices(Context context, Map<String, String> environmentParameters, Fragment platform2DUIRoot) {
    this(AtomSDKJNI.new_RuntimeServices__SWIG_0(context, environmentParameters, platform2DUIRoot), true);
  }

  /**
   * The new handle is owned on its own, so deleting it leaves other usable.
   */
  public RuntimeServices(RuntimeServices other) {
    this(AtomSDKJNI.new_RuntimeServices__SWIG_1(getCPtr(other), other), true);
  }

  /**
   * Returns defaultValue when the key is absent from the environment parameters.
   */
  public String getEnvParameter(String key, String defaultValue) {
    return AtomSDKJNI.RuntimeServices_getEnvParameter(swigCPtr, this, key, defaultValue);
  }

  /**
   * Looks up "system" and wraps the result; calling this twice gives two Java objects, and each
   * one needs freeing.
   */
  public SystemService getSystemService() {
    return new SystemService(AtomSDKJNI.RuntimeServices_getService(swigCPtr, this, "system"), true);
  }

  public ResourceLoaderService getResourceLoaderService() {
    return new ResourceLoaderService(AtomSDKJNI.RuntimeServices_getService(swigCPtr, this, "resourceLoader"), true);
  }

  public ChalkIAMService getChalkIAMService() {
    return new ChalkIAMService(AtomSDKJNI.RuntimeServices_getService(swigCPtr, this, "iam"), true);
  }

  /**
   * The player calls this in endSession and onDestroy and gets a fresh wrapper each time.
   */
  public ConnectionService getConnectionService() {
    return new ConnectionService(AtomSDKJNI.RuntimeServices_getService(swigCPtr, this, "connection"), true);
  }

  public ConfigurableBrandingService getConfigurableBrandingService() {
    return new ConfigurableBrandingService(AtomSDKJNI.RuntimeServices_getService(swigCPtr, this, "branding"), true);
  }

  public Platform2DUIService getPlatform2DUIService() {
    return new Platform2DUIService(AtomSDKJNI.RuntimeServices_getService(swigCPtr, this, "platform2DUI"), true);
  }

  /**
   * This is the ExternalEventService of this package, not the Android service of the same name in
   * com.lorlevik.daltonplayer.
   */
  public ExternalEventService getExternalEventService() {
    return new ExternalEventService(AtomSDKJNI.RuntimeServices_getService(swigCPtr, this, "externalEvents"), true);
  }

  public PubSubService getPubSubService() {
    return new PubSubService(AtomSDKJNI.RuntimeServices_getService(swigCPtr, this, "pubSub"), true);
  }

  public SharedStateService getSharedStateService() {
    return new SharedStateService(AtomSDKJNI.RuntimeServices_getService(swigCPtr, this, "sharedState"), true);
  }

  public AnalyticsService getAnalyticsService() {
    return new AnalyticsService(AtomSDKJNI.RuntimeServices_getService(swigCPtr, this, "analytics"), true);
  }

  public SceneRenderer getSceneRenderer() {
    return new SceneRenderer(AtomSDKJNI.RuntimeServices_getService(swigCPtr, this, "sceneRenderer"), true);
  }

  /**
   * Frees only this handle's native copy, once, when owned; other copies keep working.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_RuntimeServices(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
