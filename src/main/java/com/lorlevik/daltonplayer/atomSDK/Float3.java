/*
 * Wraps a native three-float vector. The public constructors allocate it through AtomSDKJNI and
 * own it. Every accessor and the comparison read the native object through JNI.
 */
package com.lorlevik.daltonplayer.atomSDK;

public class Float3 {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected Float3(long swigCPtr, boolean swigCMemOwn) {
    this.swigCMemOwn = swigCMemOwn;
    this.swigCPtr = swigCPtr;
  }
  
  protected static long getCPtr(Float3 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_Float3(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Float3(float x, float y, float z) {
    this(AtomSDKJNI.new_Float3__SWIG_0(x, y, z), true);
  }

  public Float3() {
    this(AtomSDKJNI.new_Float3__SWIG_1(), true);
  }

  /**
   * The index goes to native code unchecked in Java, so out-of-range behaviour is set by the
   * native side.
   */
  public float get(int i) {
    return AtomSDKJNI.Float3_get(swigCPtr, this, i);
  }
  
  public float x() {
    return AtomSDKJNI.Float3_x(swigCPtr, this);
  }
  
  public float y() {
    return AtomSDKJNI.Float3_y(swigCPtr, this);
  }
  
  public float z() {
    return AtomSDKJNI.Float3_z(swigCPtr, this);
  }
  
  public boolean equals(Float3 other) {
    // A null other reaches native code as pointer 0.
    return AtomSDKJNI.Float3_equals(swigCPtr, this, Float3.getCPtr(other), other);
  }

  
  public boolean equals(Object other)
  {
    // instanceof is false for null and for other types, so those return false without a native
    // call. A literal null argument resolves to the Float3 overload instead.
    return ((other instanceof Float3) && equals((Float3)other));
  }

  

}
