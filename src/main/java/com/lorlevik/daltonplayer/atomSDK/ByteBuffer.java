/*
 * Wraps a native byte buffer made by one of two static factories, from a size or from a string,
 * and exposes its contents as a java.nio.ByteBuffer through getData. Each factory returns null
 * when the native side yields pointer 0. Otherwise the handle it returns owns the native buffer,
 * which delete or finalize frees once.
 */
package com.lorlevik.daltonplayer.atomSDK;

public class ByteBuffer {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public static ByteBuffer newByteBuffer( int size ) {
    long cPtr = AtomSDKJNI.ByteBuffer_newByteBuffer__SWIG_1( size );
    return ( cPtr == 0 ) ? null : new ByteBuffer( cPtr, true);
  }

  public static ByteBuffer newByteBuffer( String string_data ) {
    long cPtr = AtomSDKJNI.ByteBuffer_newByteBuffer__SWIG_0( string_data );
    return ( cPtr == 0 ) ? null : new ByteBuffer( cPtr, true);
  }

  protected ByteBuffer( long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr( ByteBuffer obj ) {
    return ( obj == null ) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if( swigCPtr != 0 ) {
      if( swigCMemOwn ) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_ByteBuffer( swigCPtr );
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public java.nio.ByteBuffer getData() {
    return AtomSDKJNI.ByteBuffer_getData( swigCPtr,  this );
  }

  protected void swigSetCMemOwn( boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
  }

}
