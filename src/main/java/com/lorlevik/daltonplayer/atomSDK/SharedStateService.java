/*
 * Wraps a native service that holds string state values, addressed either by string key or by
 * SharedStateLocation. Reads go through getCurrentState and change requests through
 * requestUpdateToState. Changes can be followed through addObserver, whose int id goes to
 * removeObserver. They can also be followed through a pub/sub callback, whose long id goes to
 * unsubscribeFromSharedStateChangedEvents.
 */
package com.lorlevik.daltonplayer.atomSDK;

public class SharedStateService {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected SharedStateService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SharedStateService obj) {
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
        AtomSDKJNI.delete_SharedStateService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean removeObserver(int id) {
    return AtomSDKJNI.SharedStateService_removeObserver(swigCPtr, this, id);
  }

  public String getCurrentState(String key) {
    return AtomSDKJNI.SharedStateService_getCurrentState__SWIG_0(swigCPtr, this, key);
  }

  /**
   * Only forwards key and value and returns nothing, so the caller gets no result telling whether
   * the change was applied.
   */
  public void requestUpdateToState(String key, String value) {
    AtomSDKJNI.SharedStateService_requestUpdateToState(swigCPtr, this, key, value);
  }

  /**
   * Uses the same callback handling as PubSubService: an object from makeNative that differs from
   * the one given is deleted in finally, even if the native call throws.
   */
  public long subscribeToSharedStateChangedEvents(PubSubEventReceiverCallback callback) {
    PubSubEventReceiverCallback callback_native = PubSubEventReceiverCallback.makeNative(callback);
    try {
      return AtomSDKJNI.SharedStateService_subscribeToSharedStateChangedEvents(swigCPtr, this, PubSubEventReceiverCallback.getCPtr(callback_native), callback_native);
    } finally {
      if (callback_native != callback)
        callback_native.delete();
    }
  }

  public void unsubscribeFromSharedStateChangedEvents(long subscription_id) {
    AtomSDKJNI.SharedStateService_unsubscribeFromSharedStateChangedEvents(swigCPtr, this, subscription_id);
  }

  /**
   * Static, so no service instance is needed. It asks the native side whether one location appears
   * in a native vector of locations.
   */
  public static boolean contains(SWIGTYPE_p_std__vectorT_AtomSDK__SharedStateLocation_t locations, SharedStateLocation location) {
    return AtomSDKJNI.SharedStateService_contains(SWIGTYPE_p_std__vectorT_AtomSDK__SharedStateLocation_t.getCPtr(locations), SharedStateLocation.getCPtr(location), location);
  }

  public String getCurrentState(SharedStateLocation loc) {
    return AtomSDKJNI.SharedStateService_getCurrentState__SWIG_1(swigCPtr, this, SharedStateLocation.getCPtr(loc), loc);
  }

  /**
   * The three overloads take one location, a native vector or an initializer list of locations.
   * The callback is passed as a native pointer only.
   */
  public int addObserver(SharedStateLocation loc, SWIGTYPE_p_std__functionT_void_fstd__vectorT_AtomSDK__SharedStateLocation_t_RRF_t callback) {
    return AtomSDKJNI.SharedStateService_addObserver__SWIG_0(swigCPtr, this, SharedStateLocation.getCPtr(loc), loc, SWIGTYPE_p_std__functionT_void_fstd__vectorT_AtomSDK__SharedStateLocation_t_RRF_t.getCPtr(callback));
  }

  public int addObserver(SWIGTYPE_p_std__vectorT_AtomSDK__SharedStateLocation_t locations, SWIGTYPE_p_std__functionT_void_fstd__vectorT_AtomSDK__SharedStateLocation_t_RRF_t callback) {
    return AtomSDKJNI.SharedStateService_addObserver__SWIG_2(swigCPtr, this, SWIGTYPE_p_std__vectorT_AtomSDK__SharedStateLocation_t.getCPtr(locations), SWIGTYPE_p_std__functionT_void_fstd__vectorT_AtomSDK__SharedStateLocation_t_RRF_t.getCPtr(callback));
  }

  public int addObserver(SWIGTYPE_p_std__initializer_listT_AtomSDK__SharedStateLocation_t locations, SWIGTYPE_p_std__functionT_void_fstd__vectorT_AtomSDK__SharedStateLocation_t_RRF_t callback) {
    return AtomSDKJNI.SharedStateService_addObserver__SWIG_3(swigCPtr, this, SWIGTYPE_p_std__initializer_listT_AtomSDK__SharedStateLocation_t.getCPtr(locations), SWIGTYPE_p_std__functionT_void_fstd__vectorT_AtomSDK__SharedStateLocation_t_RRF_t.getCPtr(callback));
  }

  /**
   * Names the id value 0, so an int returned by addObserver can be compared against it.
   */
  public final static int kInvalidObserverId = 0;
}
