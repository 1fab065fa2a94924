/*
 * Wraps a native event service and forwards onEvent calls, with or without a string argument, as
 * the integer value of an Event. Event maps constants to ints: the no-argument constructor numbers
 * them 0, 1, 2 in declaration order through the SwigNext counter. swigToEnum turns an int back
 * into a constant.
 */
package com.lorlevik.daltonplayer.atomSDK;

public class ExternalEventService {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;
  
  protected ExternalEventService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(ExternalEventService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_ExternalEventService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void onEvent(Event event, String args) {
    // A null event throws NullPointerException here, before any native call.
    AtomSDKJNI.ExternalEventService_onEvent__SWIG_0(swigCPtr, this, event.swigValue(), args);
  }

  public void onEvent(Event event) {
    AtomSDKJNI.ExternalEventService_onEvent__SWIG_1(swigCPtr, this, event.swigValue());
  }

  /**
   * Passing false means delete clears the pointer without freeing the native object.
   */
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  public enum Event {
    SESSION_JOINED,
    SCRIPT_COMPLETED,
    INVALID;

    public final int swigValue() {
      return swigValue;
    }

    public static Event swigToEnum(int swigValue) {
      Event[] swigValues = Event.class.getEnumConstants();
      // Fast path for dense numbering: swigToEnum(1) indexes straight to SCRIPT_COMPLETED.
      // Otherwise it falls back to a linear scan, and an unknown value such as 7 throws
      // IllegalArgumentException.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (Event swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Event.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Event() {
      // The counter lives in a nested class because enum constructors cannot read the enum's own
      // non-constant static fields.
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private Event(int swigValue) {
      this.swigValue = swigValue;
      // An explicit value resets the counter so the next implicit constant continues from value+1.
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Event(Event swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
