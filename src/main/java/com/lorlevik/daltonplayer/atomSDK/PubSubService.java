/*
 * Wraps a native publish/subscribe service and its Event record. Event's constructors and setters
 * write straight into a native Event, which publishEventAsync hands over. Each subscribe method
 * takes a PubSubEventReceiverCallback, passes it through makeNative, and returns a long of the
 * type the unsubscribe overloads accept, one at a time or as a UintSet. Both classes free their
 * native object in delete only when they own it, and finalize calls delete.
 */
package com.lorlevik.daltonplayer.atomSDK;

public class PubSubService {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected PubSubService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PubSubService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets package code move ownership of the native service to or from this wrapper, and that
   * ownership decides whether delete frees the service.
   */
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native free and the pointer is zeroed afterwards, so
   * repeated calls from user code or finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_PubSubService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void publishEventAsync(PubSubService.Event event) {
    AtomSDKJNI.PubSubService_publishEventAsync(swigCPtr, this, PubSubService.Event.getCPtr(event), event);
  }

  /**
   * If makeNative returns an object other than the one given, that object lives only for this
   * call. It is deleted in finally, even when the native subscribe throws. The caller's own
   * callback is never deleted here.
   */
  public long subscribeToAllEvents(PubSubEventReceiverCallback callback) {
    PubSubEventReceiverCallback callback_native = PubSubEventReceiverCallback.makeNative(callback);
    try {
      return AtomSDKJNI.PubSubService_subscribeToAllEvents(swigCPtr, this, PubSubEventReceiverCallback.getCPtr(callback_native), callback_native);
    } finally {
      if (callback_native != callback)
        callback_native.delete();
    }
  }

  /**
   * Uses the same callback handling as subscribeToAllEvents. publishers is passed as its native
   * pointer, and a null set is sent as 0 by getCPtr.
   */
  public long subscribeToAllEventsByPublishers(PubSubEventReceiverCallback callback, StringSet publishers) {
    PubSubEventReceiverCallback callback_native = PubSubEventReceiverCallback.makeNative(callback);
    try {
      return AtomSDKJNI.PubSubService_subscribeToAllEventsByPublishers(swigCPtr, this, PubSubEventReceiverCallback.getCPtr(callback_native), callback_native, StringSet.getCPtr(publishers), publishers);
    } finally {
      if (callback_native != callback)
        callback_native.delete();
    }
  }

  /**
   * The publisher string and event number are passed alongside the callback, which is handled as
   * in subscribeToAllEvents.
   */
  public long subscribeToSpecificEvent(PubSubEventReceiverCallback callback, String publisher, int event) {
    PubSubEventReceiverCallback callback_native = PubSubEventReceiverCallback.makeNative(callback);
    try {
      return AtomSDKJNI.PubSubService_subscribeToSpecificEvent(swigCPtr, this, PubSubEventReceiverCallback.getCPtr(callback_native), callback_native, publisher, event);
    } finally {
      if (callback_native != callback)
        callback_native.delete();
    }
  }

  public void unsubscribe(long subscription_id) {
    AtomSDKJNI.PubSubService_unsubscribe__SWIG_0(swigCPtr, this, subscription_id);
  }

  /**
   * Passes the whole set of ids to a single native call.
   */
  public void unsubscribe(UintSet subscription_id_set) {
    AtomSDKJNI.PubSubService_unsubscribe__SWIG_1(swigCPtr, this, UintSet.getCPtr(subscription_id_set), subscription_id_set);
  }

  /**
   * Keeps only a native pointer and ownership flag. Every getter and setter reads or writes the
   * native record directly.
   */
  public static class Event {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected Event(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    public static long getCPtr(PubSubService.Event obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          AtomSDKJNI.delete_PubSubService_Event(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public void setPublisher(String p) {
      AtomSDKJNI.PubSubService_Event_publisher_set(swigCPtr, this, p);
    }

    public String getPublisher() {
      return AtomSDKJNI.PubSubService_Event_publisher_get(swigCPtr, this);
    }

    public void setPublisher_instance(int p) {
      AtomSDKJNI.PubSubService_Event_publisher_instance_set(swigCPtr, this, p);
    }

    public int getPublisher_instance() {
      return AtomSDKJNI.PubSubService_Event_publisher_instance_get(swigCPtr, this);
    }

    public void setEvent(int e) {
      AtomSDKJNI.PubSubService_Event_event_set(swigCPtr, this, e);
    }

    public int getEvent() {
      return AtomSDKJNI.PubSubService_Event_event_get(swigCPtr, this);
    }

    public void setEvent_payload_uint(long event_payload_uint_) {
      AtomSDKJNI.PubSubService_Event_event_payload_uint_set(swigCPtr, this, event_payload_uint_);
    }

    public long getEvent_payload_uint() {
      return AtomSDKJNI.PubSubService_Event_event_payload_uint_get(swigCPtr, this);
    }

    public void setEventPayloadSharedPtr(SharedVoidPtr event_payload_sp_) {
      AtomSDKJNI.PubSubService_Event_setEventPayloadSharedPtr(swigCPtr, this, SharedVoidPtr.getCPtr(event_payload_sp_), event_payload_sp_);
    }

    /**
     * Each call wraps the returned pointer in a new SharedVoidPtr that owns it, so two calls give
     * two separate wrappers.
     */
    public SharedVoidPtr getEventPayloadSharedPtr() {
      return new SharedVoidPtr(AtomSDKJNI.PubSubService_Event_getEventPayloadSharedPtr(swigCPtr, this), true);
    }

    /**
     * The four constructors map by argument count to four separate native constructors. Each one
     * adds a parameter: none, then publisher with instance and event, then a uint payload, then a
     * shared payload pointer.
     */
    public Event() {
      this(AtomSDKJNI.new_PubSubService_Event__SWIG_0(), true);
    }

    public Event(String publisher_, int publisher_instance_, int _event) {
      this(AtomSDKJNI.new_PubSubService_Event__SWIG_3(publisher_, publisher_instance_, _event), true);
    }

    public Event(String publisher_, int publisher_instance_, int _event, long event_payload) {
      this(AtomSDKJNI.new_PubSubService_Event__SWIG_2(publisher_, publisher_instance_, _event, event_payload), true);
    }

    public Event(String publisher_, int publisher_instance_, int _event, long event_payload, SharedVoidPtr event_payload_sp) {
      this(AtomSDKJNI.new_PubSubService_Event__SWIG_1(publisher_, publisher_instance_, _event, event_payload, SharedVoidPtr.getCPtr(event_payload_sp), event_payload_sp), true);
    }

  }

}
