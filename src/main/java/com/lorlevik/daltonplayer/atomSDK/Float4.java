/*
 * Wraps a native four-float value. The public constructors allocate and own it. The component
 * readers x/y/z/w and r/g/b/a, get and equals each make a JNI call on the native object. Unlike
 * Float3, the raw pointer constructor and getCPtr are public, so outside code can wrap or unwrap
 * existing native objects.
 */
package com.lorlevik.daltonplayer.atomSDK;

public class Float4 {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  /**
   * swigCMemOwn decides whether delete frees the native object; pass false to wrap memory owned
   * elsewhere.
   */
  public Float4(long swigCPtr, boolean swigCMemOwn) {
    this.swigCMemOwn = swigCMemOwn;
    this.swigCPtr = swigCPtr;
  }
  
  public static long getCPtr(Float4 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so a finalizer and an explicit call cannot both free the native object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_Float4(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Float4(float x, float y, float z, float w) {
    this(AtomSDKJNI.new_Float4__SWIG_0(x, y, z, w), true);
  }

  public Float4() {
    this(AtomSDKJNI.new_Float4__SWIG_1(), true);
  }

  /**
   * The index is not range-checked in Java and is forwarded unchanged.
   */
  public float get(int i) {
    return AtomSDKJNI.Float4_get(swigCPtr, this, i);
  }
  
  public float x() {
    return AtomSDKJNI.Float4_x(swigCPtr, this);
  }
  
  public float y() {
    return AtomSDKJNI.Float4_y(swigCPtr, this);
  }
  
  public float z() {
    return AtomSDKJNI.Float4_z(swigCPtr, this);
  }
  
  public float w() {
    return AtomSDKJNI.Float4_w(swigCPtr, this);
  }
  
  /**
   * r, g, b and a are separate native calls from x, y, z and w.
   */
  public float r() {
    return AtomSDKJNI.Float4_r(swigCPtr, this);
  }
  
  public float g() {
    return AtomSDKJNI.Float4_g(swigCPtr, this);
  }
  
  public float b() {
    return AtomSDKJNI.Float4_b(swigCPtr, this);
  }
  
  public float a() {
    return AtomSDKJNI.Float4_a(swigCPtr, this);
  }
  
  public boolean equals(Float4 other) {
    return AtomSDKJNI.Float4_equals(swigCPtr, this, Float4.getCPtr(other), other);
  }

  
  public boolean equals(Object other)
  {
    // Non-Float4 and null arguments return false without reaching native code.
    return ((other instanceof Float4) && equals((Float4)other));
  }

  

}
